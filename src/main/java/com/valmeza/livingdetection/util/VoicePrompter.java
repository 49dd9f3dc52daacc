/*
 * Plays spoken prompts for detection steps from audio files in an assets folder. The constructor
 * loads each file in that folder into a SoundPool, keyed by its file name without the extension.
 * play maps a prompt title to its key and first stops any prompt that is still sounding, so at
 * most one plays at a time. Call release when finished; the pool cannot be used afterwards.
 */
package com.valmeza.livingdetection.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLivingTitle;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe 音频播放
 */

public class VoicePrompter implements SoundPool.OnLoadCompleteListener {
  private SoundPool           pool          = null;
  private boolean             isReady       = false;
  private int                 streamId      = -1;
  private Map<String, Integer> soundIds      = new HashMap<>();

  public void play(EsLivingTitle.LivingTitleEnum title) {
    // A title without a case here plays nothing.
    switch (title) {
      case BLINK:
        play("blink");
        break;
      case CLOSE_SCREEN:
        play("closeScreen");
        break;
      case FARAWAY_SCREEN:
        play("farawayScreen");
        break;
      case GOOD:
        play("good");
        break;
      case MUCH_FACE:
        play("muchFace");
        break;
      case NOD:
        play("nod");
        break;
      case OPEN_MOUSE:
        play("openMouse");
        break;
      case SHAKE_HEAD:
        play("shakeHead");
        break;
      case STAY:
        play("stay");
        break;
      case ENV_LIGHT:
        play("envLight");
        break;
    }
  }

  public VoicePrompter(Context context, String resPath) {
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
      .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
      .setUsage(AudioAttributes.USAGE_MEDIA).build();
    pool = new SoundPool.Builder()
      .setMaxStreams(100).setAudioAttributes(audioAttributes).build();
    try {
      // SoundPool loads sounds asynchronously, so a play call right after construction may be
      // silent. A file such as blink.mp3 is stored under the key blink. A name without a dot makes
      // substring throw, which ends the loop and leaves the remaining files unloaded.
      String[] soundPaths = context.getAssets().list(resPath);
      for (String soundPath : soundPaths) {
        AssetFileDescriptor sound = context.getAssets().openFd(resPath + "/" + soundPath);
        Integer loaded = pool.load(sound, 1);
        sound.close();
        soundIds.put(soundPath.substring(0, soundPath.lastIndexOf('.')), loaded);
      }
    }
    catch (Exception e) {
      MyLog.error("加载音频文件异常" + e.getMessage());
    }
    pool.setOnLoadCompleteListener(this);
  }

  public void play(String key) {
    // The global audio switch is checked on every call, so toggling it takes effect on the next
    // prompt.
    if (!EsLivingDetectionManager.s_isPlayAudio) {
      return;
    }
    if (streamId != -1) {
      pool.stop(streamId);
      streamId = -1;
    }

    Integer soundId = soundIds.get(key);
    if (soundId != null) {
      // Plays at full volume on both channels, with no loop and at normal rate; keys with no
      // loaded sound are skipped silently.
      streamId = pool.play(soundId, 1, 1, 1, 0, 1);
    }
  }

  public void release() {
    pool.release();
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

  }
}
