package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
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
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EsLivingDetectionManagerTest extends LivingDetectionTestBase {

    @Test
    public void verifyInitAnswersTheInitMessageAndRefusesAZeroDigit() {
        EsLivingDetectResult init = manager.verifyInit(2);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, init.getCode());
        JSONObject initMsg = JSONObject.parseObject(init.getData());
        assertEquals("1.12.0", initMsg.getString("sdkVersion"));
        assertEquals(app.getPackageName(), initMsg.getString("bundleId"));
        assertFalse(initMsg.getString("deviceId").isEmpty());

        assertEquals(EsLivingDetectErrorCode.ELD_FAILED, manager.verifyInit(20).getCode());
    }

    @Test
    public void japaneseTitlesFollowVerifyInit() throws Exception {
        manager.verifyInit(2, EsTitleLanguage.JP);
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        TextView status = activity.findViewById(R.id.tv_face_status);
        assertEquals("初期化中", status.getText().toString());
        feed(activity, 128, 1);
        assertEquals("まばたきしてください", status.getText().toString());
        feed(activity, 10, 1);
        assertEquals("明るい場所に移動してください", status.getText().toString());
    }

    @Test
    public void singleActionPassesWithTheServersRecordId() throws Exception {
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        EsLivingDetectResult result = feedUntilFinished(launchStartedScreen(), 128);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        assertEquals("dG9rZW4x", result.getToken());
        assertTrue(cloud.verifyMsgs().containsKey(result.getData()));
        assertFalse(EsLivingDetectionManager.isRunning);
    }

    @Test
    public void unreachableServiceLeavesTheVerifyMsgAsData() throws Exception {
        HTTPClient.serverAddress = "http://127.0.0.1:1";
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        EsLivingDetectResult result = feedUntilFinished(launchStartedScreen(), 128);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        String verifyMsg = new String(Base64.decode(result.getData(), Base64.DEFAULT));
        assertEquals("dG9rZW4x", JSONObject.parseObject(verifyMsg).getString("token"));
    }

    @Test
    public void combinedActionsMoveTheStepsAndFlashTheColours() throws Exception {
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
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            cameraView.onFrame(frame(128), 16, 16);
            tick();
            stepsSeen.add(steps.getCurrentStep());
            backgrounds.add(((ColorDrawable) root.getBackground()).getColor());
        }
        EsLivingDetectResult result = waitForResult();
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        assertEquals(Set.of(0, 1, 2), stepsSeen);
        assertTrue(backgrounds.containsAll(Set.of(0xFFFF0000, 0xFF00FF00, 0xFF0000FF)));
    }

    @Test
    public void tooBrightColourPhaseFailsOnlyInStrictMode() throws Exception {
        manager.verifyInit(6);
        manager.startLivingDetect("dG9rZW4z", callback);
        FaceAuthActivity activity = launchStartedScreen();
        feed(activity, 128, 3);
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, feedUntilFinished(activity, 250).getCode());

        results.clear();
        EsLivingDetectionManager.s_isUseStrictMode = false;
        manager.verifyInit(6);
        manager.startLivingDetect("dG9rZW4z", callback);
        activity = launchStartedScreen();
        feed(activity, 128, 3);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, feedUntilFinished(activity, 250).getCode());
    }

    @Test
    public void blankTokenSecondStartAndStartWithoutVerifyInit() throws Exception {
        manager.startLivingDetect(" ", callback);
        assertEquals(EsLivingDetectErrorCode.ELD_PARAME_ERROR, results.get(0).getCode());

        results.clear();
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        manager.startLivingDetect("dG9rZW4x", callback);
        assertEquals(EsLivingDetectErrorCode.ELD_FAILED, results.get(0).getCode());

        results.clear();
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, feedUntilFinished(activity, 128).getCode());
    }

    @Test
    public void backButtonCancels() throws Exception {
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        activity.findViewById(R.id.btn_back).performClick();
        controller.pause().stop();
        assertEquals(EsLivingDetectErrorCode.ELD_CANCEL, waitForResult().getCode());
    }

    @Test
    public void stopCurrentLDTExits() throws Exception {
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        launchStartedScreen();
        manager.stopCurrentLDT();
        controller.pause().stop();
        assertEquals(EsLivingDetectErrorCode.ELD_EXIT, waitForResult().getCode());
        assertFalse(EsLivingDetectionManager.isRunning);
    }

    @Test
    public void refusedCameraEndsWithPermissionError() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(EsLivingDetectErrorCode.ELD_PERMISSION, waitForResult().getCode());
    }

    @Test
    public void recordedVideoComesWithTheResult() throws Exception {
        EsLivingDetectionManager.s_isOpenVideoRecorder = true;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        manager.verifyInit(2);
        manager.startLivingDetect("dG9rZW40", callback);
        EsLivingDetectResult result = feedUntilFinished(launchStartedScreen(), 128);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        File video = manager.getVideoFile("dG9rZW40");
        assertNotNull(video);
        assertEquals(video, result.getVideo());
        assertTrue(video.length() >= 3 * 16 * 16 * 3);
    }
}
