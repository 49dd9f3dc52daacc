/*
 * Drives the whole detection flow end to end on Robolectric. It starts a local cloud service and
 * points the static HTTPClient address at it. It fakes a front camera and granted permissions,
 * then runs the module calls in order: Init, verifyInit, startLivingDetect. Next it launches the
 * screen from the Intent that call started and feeds synthetic face frames until the callback
 * fills in an answer. Finally it fetches the video and fails unless the answer's code is
 * ELD_SUCCESS.
 */
package com.valmeza.livingdetection.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import com.alibaba.fastjson.JSONObject;
import com.ifaa.esfaceauth.R;
import com.taobao.weex.WXSDKInstance;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.cloud.CloudService;
import com.valmeza.livingdetection.uniappmodule.EsLivingDetectionModule;
import com.valmeza.livingdetection.util.HTTPClient;
import com.valmeza.livingdetection.widget.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The host's part, as uni-app and a device would play it under Robolectric: loads the module on a page's Activity,
 * calls Init, verifyInit and startLivingDetect, shows the detection screen camera frames, then asks for the video.
 */
@RunWith(RobolectricTestRunner.class)
public class EsLivingDetectionExample {

    @Test
    public void run() throws Exception {
        CloudService cloud = CloudService.start();
        // The address is a static field, so it must be set before any module call for their
        // requests to reach the local service.
        HTTPClient.serverAddress = cloud.address();
        System.out.println("cloud-service stand-in at " + cloud.address());

        // the device: a front camera "1", and a user who grants what the screen asks for
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // A scale of 0 makes every ValueAnimator finish at once, so progress and step animations
        // don't hold up the loop.
        ValueAnimator.setDurationScale(0);
        // the voice prompts' asset descriptors stay open for the screen's life: no leak reports in this output
        CloseGuard.setEnabled(false);

        // uni-app: the page's Activity loads the module
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        EsLivingDetectionModule module = new EsLivingDetectionModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        // This static switch is set before startLivingDetect so it is already on when detection
        // begins, and getLivingDetectVideo later asks for the recording.
        EsLivingDetectionManager.s_isOpenVideoRecorder = true;

        module.Init();
        JSONObject init = module.verifyInit(JSONObject.parseObject("{\"livingType\":236,\"language\":\"JP\","
                + "\"textColor\":\"#333333\",\"backGroundColor\":\"#ffffff\",\"progressStaGradient\":\"#1781b5\","
                + "\"progressEndGradient\":\"#66a9c9\",\"visitedStepFillDotColor\":\"#3cb371\"}"));
        System.out.println("verifyInit -> " + init.toJSONString());

        AtomicReference<Object> answer = new AtomicReference<>();
        String token = "ZXhhbXBsZS10b2tlbg==";
        // The module reports its result through answer::set, and the frame loop below stops as
        // soon as the reference is no longer null.
        module.startLivingDetect(JSONObject.parseObject("{\"token\":\"" + token + "\",\"cameraID\":\"FRONT\"}"), answer::set);

        // Android: start the screen the call asked for
        FaceAuthActivity screen = Robolectric.buildActivity(FaceAuthActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        CameraView camera = screen.findViewById(R.id.main_camera_view);
        TextView title = screen.findViewById(R.id.tv_face_status);
        String shown = "";
        // The loop is bounded at 600 rounds. Each round sleeps 25 ms of real time and advances the
        // main looper by 25 ms, so an unanswered run gives up after about 15 s of each.
        for (int i = 0; i < 600 && answer.get() == null; i++) {
            // The title is printed only when its text changes, so each status message appears once
            // in the output.
            if (!title.getText().toString().equals(shown)) {
                shown = title.getText().toString();
                System.out.println("screen: " + shown);
            }
            // Every frame is the same 64x48 image from faceFrame, handed straight to the view's
            // frame callback as if the camera produced it.
            camera.onFrame(faceFrame(64, 48), 64, 48);
            // The real sleep lets background-pool threads make progress, and idleFor then runs
            // main-looper tasks that are due within the next 25 ms.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        System.out.println("startLivingDetect -> " + answer.get());
        System.out.println("records stored by the cloud-service stand-in: " + cloud.verifyMsgs().keySet());

        JSONObject video = module.getLivingDetectVideo(JSONObject.parseObject("{\"token\":\"" + token + "\"}"));
        System.out.println("getLivingDetectVideo -> " + video.toJSONString());
        cloud.stop();
        // The check runs after cloud.stop, so the service is stopped before the assertion can
        // throw.
        if (answer.get() == null || !"ELD_SUCCESS".equals(((JSONObject) answer.get()).getString("code"))) {
            throw new AssertionError("the detection did not pass");
        }
    }

    /** A light oval, the face, on a darker background: RGB, 3 bytes a pixel. */
    private static byte[] faceFrame(int width, int height) {
        // Three bytes per pixel, so the 64x48 frame takes 9216 bytes.
        byte[] rgb = new byte[width * height * 3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each coordinate is normalised by the oval's semi-axis: width/3 across and
                // height/2.5 down. For 64x48 that centres the oval at (32,24) with semi-axes of
                // about 21.3 and 19.2.
                double dx = (x - width / 2.0) / (width / 3.0);
                double dy = (y - height / 2.0) / (height / 2.5);
                // Points inside the ellipse (sum below 1) get 180 and the rest get 90. For example
                // (0,0) gives 2.25+1.5625 and stays dark. The cast stores 180 as the signed byte
                // -76, which still reads as 180 unsigned.
                byte value = (byte) (dx * dx + dy * dy < 1 ? 180 : 90);
                // The pixels are laid out row-major, and p is the index of the pixel's first of
                // three equal channel bytes.
                int p = (y * width + x) * 3;
                rgb[p] = value;
                rgb[p + 1] = value;
                rgb[p + 2] = value;
            }
        }
        return rgb;
    }
}
