/*
 * Maps a detection token to a video file in the app's external Movies directory, and can look that
 * file up or delete all such files. The token is Base64-decoded, MD5-hashed and hex-encoded, so
 * the file name is the prefix, then the hex string, then the extension. getLDTVideo returns the
 * file only if it exists. RemoveAllLDTVideo deletes every file in that directory whose name starts
 * with the same prefix.
 */
package com.valmeza.livingdetection;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.valmeza.livingdetection.device.DigestUtil;
import com.valmeza.livingdetection.device.HexUtil;
import com.valmeza.livingdetection.util.StringUtil;

import java.io.File;

public class EsVideoManager {

    /**
     * Shared by path building and bulk deletion, so renaming it orphans the files already written.
     */
    final static String videoPrefixName = "ES_LDT_VIDEO";

    /**
     * Any failure to decode or hash the token gives an empty string, so the path becomes just the
     * prefix plus ".mp4".
     */
    private static String token2SafeString(String token)
    {
        try
        {
            byte[] tokenBytes = Base64.decode(token, Base64.DEFAULT);
            return HexUtil.bytesToHex(DigestUtil.digest(DigestUtil.DigestAlgorithm.MD5.getName(), tokenBytes));
        } catch (Exception e)
        {
            return "";
        }
    }

    /**
     * 获取视频路径，获取回调后的结果
     * @param token token
     * @return 视频文件路径
     */
    public static String getLivingDetectVideoPath(Context context, String token){

        return getLivingDetectVideoPath(context, token, "mp4");

    }

    public static String getLivingDetectVideoPath(Context context, String token, String extension){

        try {
            String tokenSafe = EsVideoManager.token2SafeString(token);
            // getExternalFilesDir can return null when external storage is unavailable. The
            // resulting exception is caught, and an empty path is returned.
            return String.format("%s/%s%s.%s", context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath(), videoPrefixName, tokenSafe, extension );

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 根据token获取视频文件
     * @param token token
     * @return 视频文件，不存在时为null
     */
    public static File getLDTVideo(Context context, String token){
        String videoPath = EsVideoManager.getLivingDetectVideoPath(context, token);
        // A blank path means the directory could not be resolved, so no file is reported.
        if (StringUtil.isBlank(videoPath))
        {
            return null;
        }
        File video = new File(videoPath);
        if (video.exists()) {
            return video;
        }else {
            return null;
        }
    }

    /**
     * 删除所有的视频文件
     */
    public static void RemoveAllLDTVideo(Context context)
    {
        //删除所有视频内容
        File videoPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath());

        if (videoPath.exists() && videoPath.isDirectory()) {
            File[] files = videoPath.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Only files carrying the prefix are deleted, and a failed delete is ignored.
                if (files[i].getName().startsWith(EsVideoManager.videoPrefixName))
                {
                    files[i].delete();
                }
            }
        }
    }
}
