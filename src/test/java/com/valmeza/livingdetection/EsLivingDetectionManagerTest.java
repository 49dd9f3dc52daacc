/*
 * Drives EsLivingDetectionManager end to end under Robolectric. Each test calls verifyInit and
 * startLivingDetect, launches the screen that was asked for, feeds uniform 16x16 RGB frames of a
 * chosen brightness to its CameraView, and checks the single result that reaches the shared
 * callback list. The cases cover a plain pass and the record id from the fake cloud service, a
 * server that cannot be reached or that fails, combined actions with steps and colour flashes,
 * brightness limits in strict and lenient modes, parameter and order checks, cancel and exit, a
 * lost or refused camera, video recording and voice prompts. Static flags are reset to their
 * defaults before each test.
 */
package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.util.HTTPClient;
import com.valmeza.livingdetection.widget.CameraView;
import com.valmeza.livingdetection.widget.StepIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each test starts from the base setup: a fresh cloud service, camera "1" with permission granted,
 * strict mode on, recorder and audio off.
 */
@RunWith(RobolectricTestRunner.class)
public class EsLivingDetectionManagerTest extends LivingDetectionTestBase {

    @Test
    public void verifyInitAnswersTheInitMessageAndRefusesAZeroDigit() {
        // Type 2 succeeds, and its data is the init message as JSON.
        EsLivingDetectResult init = manager.verifyInit(2);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, init.getCode());
        JSONObject initMsg = JSONObject.parseObject(init.getData());
        assertEquals("1.12.0", initMsg.getString("sdkVersion"));
        assertEquals(app.getPackageName(), initMsg.getString("bundleId"));
        assertFalse(initMsg.getString("deviceId").isEmpty());

        // Type 20 is refused, while type 2 above was accepted.
        assertEquals(EsLivingDetectErrorCode.ELD_FAILED, manager.verifyInit(20).getCode());
    }

    @Test
    public void japaneseTitlesFollowVerifyInit() throws Exception {
        manager.verifyInit(2, EsTitleLanguage.JP);
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        TextView status = activity.findViewById(R.id.tv_face_status);
        // The first status text appears before any frame arrives.
        assertEquals("初期化中", status.getText().toString());
        // When no result comes, feed spends about five seconds in waitForResult idling the main
        // looper, which also lets the prompt update.
        feed(activity, 128, 1);
        assertEquals("まばたきしてください", status.getText().toString());
        feed(activity, 10, 1);
        // A very dark frame (light 10) switches the status to the prompt asking for a brighter
        // place.
        assertEquals("明るい場所に移動してください", status.getText().toString());
    }

    @Test
    public void singleActionPassesWithTheServersRecordId() throws Exception {
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        // Mid-grey frames, up to 400 of them, until the callback fires.
        EsLivingDetectResult result = feedUntilFinished(launchStartedScreen(), 128);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        // The token comes back unchanged.
        assertEquals("dG9rZW4x", result.getToken());
        // The data is the record id under which the fake cloud stored the verify message.
        assertTrue(cloud.verifyMsgs().containsKey(result.getData()));
        assertFalse(EsLivingDetectionManager.isRunning);
    }

    @Test
    public void unreachableOrBrokenServiceLeavesTheVerifyMsgAsData() throws Exception {
        // Nothing listens on port 1, so the upload fails and the verify message itself comes back
        // as data.
        HTTPClient.serverAddress = "http://127.0.0.1:1";
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        EsLivingDetectResult result = feedUntilFinished(launchStartedScreen(), 128);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        // The data decodes from Base64 to JSON that carries the start token.
        String verifyMsg = new String(Base64.decode(result.getData(), Base64.DEFAULT));
        assertEquals("dG9rZW4x", JSONObject.parseObject(verifyMsg).getString("token"));

        // feed stops as soon as results is non-empty, so the first run's result must be removed
        // before the second run.
        results.clear();
        HTTPClient.serverAddress = cloud.address() + "/down";   // answers with an HTML error page
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        result = feedUntilFinished(launchStartedScreen(), 128);
        // Only a successful, non-null result is checked; the data is not inspected when the server
        // fails.
        assertNotNull(result);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
    }

    @Test
    public void combinedActionsMoveTheStepsAndFlashTheColours() throws Exception {
        // Type 236 gives a step indicator with five child views; during the run only current steps
        // 0, 1 and 2 appear.
        manager.verifyInit(236);
        manager.startLivingDetect("dG9rZW4y", callback);
        FaceAuthActivity activity = launchStartedScreen();
        LinearLayout bar = activity.findViewById(R.id.LivingNavigationBar);
        StepIndicator steps = (StepIndicator) bar.getChildAt(0);
        assertEquals(5, steps.getChildCount());
        LinearLayout root = activity.findViewById(R.id.linearLayout);
        CameraView cameraView = activity.findViewById(R.id.main_camera_view);
        Set<Integer> stepsSeen = new HashSet<>();
        Set<Integer> backgrounds = new HashSet<>();
        // Samples the current step and the root background after each frame until the result
        // arrives or 400 frames have been sent.
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            cameraView.onFrame(frame(128), 16, 16);
            tick();
            stepsSeen.add(steps.getCurrentStep());
            backgrounds.add(((ColorDrawable) root.getBackground()).getColor());
        }
        EsLivingDetectResult result = waitForResult();
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        // Exact equality: no step past 2 was ever current.
        assertEquals(Set.of(0, 1, 2), stepsSeen);
        // containsAll: pure red, green and blue each showed at least once; other backgrounds may
        // also appear.
        assertTrue(backgrounds.containsAll(Set.of(0xFFFF0000, 0xFF00FF00, 0xFF0000FF)));
    }

    @Test
    public void tooBrightColourPhaseFailsOnlyInStrictMode() throws Exception {
        manager.verifyInit(6);
        manager.startLivingDetect("dG9rZW4z", callback);
        FaceAuthActivity activity = launchStartedScreen();
        // Three mid-grey frames, then the rest of the run at light 250.
        feed(activity, 128, 3);
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, feedUntilFinished(activity, 250).getCode());

        results.clear();
        // Static flag; the base setup turns it back on for the next test.
        EsLivingDetectionManager.s_isUseStrictMode = false;
        manager.verifyInit(6);
        manager.startLivingDetect("dG9rZW4z", callback);
        activity = launchStartedScreen();
        feed(activity, 128, 3);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, feedUntilFinished(activity, 250).getCode());
    }

    @Test
    public void blankTokenSecondStartAndStartWithoutVerifyInit() throws Exception {
        // No verifyInit here. A blank token is refused at once, so results can be read without
        // waiting.
        manager.startLivingDetect(" ", callback);
        assertEquals(EsLivingDetectErrorCode.ELD_PARAME_ERROR, results.get(0).getCode());

        results.clear();
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        // A second start while the first is running fails straight away with ELD_FAILED.
        manager.startLivingDetect("dG9rZW4x", callback);
        assertEquals(EsLivingDetectErrorCode.ELD_FAILED, results.get(0).getCode());

        results.clear();
        // The run started without verifyInit ends in ELD_EXCEPTION once frames arrive.
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, feedUntilFinished(activity, 128).getCode());
    }

    @Test
    public void backButtonCancels() throws Exception {
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        activity.findViewById(R.id.btn_back).performClick();
        // Pauses and stops the screen as Android does when it leaves; the cancel result is awaited
        // only afterwards.
        controller.pause().stop();
        assertEquals(EsLivingDetectErrorCode.ELD_CANCEL, waitForResult().getCode());
    }

    @Test
    public void stopCurrentLDTExits() throws Exception {
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        launchStartedScreen();
        // Returns true while a run is active.
        assertTrue(manager.stopCurrentLDT());
        controller.pause().stop();
        assertEquals(EsLivingDetectErrorCode.ELD_EXIT, waitForResult().getCode());
        assertFalse(EsLivingDetectionManager.isRunning);
    }

    @Test
    public void lostCameraEndsWithExceptionAndLeavingThenSendsNoMore() throws Exception {
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        launchStartedScreen();
        // The Robolectric camera manager reports the open camera as disconnected.
        shadowOf(app.getSystemService(CameraManager.class)).triggerDisconnect();
        // Polls only the wall clock, for up to five seconds, because the camera event arrives on a
        // worker thread.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
        }
        controller.pause().stop();
        // Idling after the stop lets any late main-thread posts run, so the single-result check
        // also covers what follows leaving the screen.
        idle();
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, results.get(0).getCode());
        assertEquals(1, results.size());
    }

    @Test
    public void refusedCameraEndsWithPermissionError() throws Exception {
        // Overrides the base setup's grant of the camera permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        // Reads back what the screen asked for and answers with a denial, using request code 1.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(EsLivingDetectErrorCode.ELD_PERMISSION, waitForResult().getCode());
    }

    @Test
    public void recordedVideoComesWithTheResult() throws Exception {
        EsLivingDetectionManager.s_isOpenVideoRecorder = true;
        // Recording needs storage and audio permission on top of the camera permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW40", callback);
        EsLivingDetectResult result = feedUntilFinished(launchStartedScreen(), 128);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        File video = manager.getVideoFile("dG9rZW40");
        assertNotNull(video);
        assertEquals(video, result.getVideo());
        // 3*16*16*3 = 2304 bytes, the size of three raw frames of the fed size.
        assertTrue(video.length() >= 3 * 16 * 16 * 3);
        // %032X gives 32 upper-case hex digits with zero padding, which BigInteger would otherwise
        // drop from the front.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest("token4".getBytes())));
        assertEquals("ES_LDT_VIDEO" + md5 + ".mp4", video.getName());
    }

    @Test
    public void voicePromptsPlayWithTheFlagOn() throws Exception {
        EsLivingDetectionManager.s_isPlayAudio = true;
        // Type 23 with Korean prompts.
        manager.verifyInit(23, EsTitleLanguage.KR);
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, feedUntilFinished(activity, 128).getCode());
        // Reads private fields through reflection: the screen's voicePrompter and its soundIds
        // map.
        Object prompter = field(activity, "voicePrompter");
        Map<String, Integer> prompts = field(prompter, "soundIds");
        // One sound is loaded for each file in the voice_kr assets folder.
        assertEquals(app.getAssets().list("voice_kr").length, prompts.size());
        assertTrue(prompts.containsKey("nod"));
        // Waits up to 40 × 25 ms for streamId to move from -1.
        for (int i = 0; i < 40 && (int) field(prompter, "streamId") == -1; i++) {
            Thread.sleep(25);
        }
        assertNotEquals(-1, (int) field(prompter, "streamId"));
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses. The unchecked
     * cast means a wrong type fails at the caller's assignment with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
