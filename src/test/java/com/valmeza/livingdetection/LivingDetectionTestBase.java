package com.valmeza.livingdetection;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.cloud.CloudService;
import com.valmeza.livingdetection.jni.ShadowEsLivingDetection;
import com.valmeza.livingdetection.util.HTTPClient;
import com.valmeza.livingdetection.widget.CameraView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import android.animation.ValueAnimator;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Joins the library as a host app and a device would: camera "1", permissions, the started screen, camera frames. */
public abstract class LivingDetectionTestBase {
    protected Application app;
    protected CloudService cloud;
    protected EsLivingDetectionManager manager;
    /**
     * Results may arrive from worker threads while the test thread polls, so the list is
     * copy-on-write.
     */
    protected final List<EsLivingDetectResult> results = new CopyOnWriteArrayList<>();
    protected final EsLivingDetectCallback callback = results::add;
    protected ActivityController<FaceAuthActivity> controller;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudService.start();
        HTTPClient.serverAddress = cloud.address();
        // Registers camera "1" with default characteristics so the library finds a camera to open.
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // animations off, as a device's developer options allow, so the main looper's clock keeps pace with the wall clock
        ValueAnimator.setDurationScale(0);
        // These static flags outlive a test instance and some tests change them, so every test
        // starts from the same values.
        EsLivingDetectionManager.isRunning = false;
        EsLivingDetectionManager.s_isUseStrictMode = true;
        EsLivingDetectionManager.s_isOpenVideoRecorder = false;
        EsLivingDetectionManager.s_isPlayAudio = false;
        ShadowEsLivingDetection.reset();
        manager = new EsLivingDetectionManager(app);
        EsLivingDetectionManager.Init();
    }

    @After
    public void tearDownHost() {
        // Stops the local cloud service so the next test starts a fresh one.
        cloud.stop();
    }

    /** Launches the screen that startLivingDetect asked Android for, up to its first layout pass. */
    protected FaceAuthActivity launchStartedScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() carries the screen through create, start, resume and visible.
        controller = Robolectric.buildActivity(FaceAuthActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * A uniform 16x16 RGB frame of 768 bytes. Values above 127, such as 128 or 250, wrap to
     * negative bytes with the same bit pattern.
     */
    protected static byte[] frame(int light) {
        byte[] rgb = new byte[16 * 16 * 3];
        java.util.Arrays.fill(rgb, (byte) light);
        return rgb;
    }

    /** Feeds frames of the given light to the camera view, idling the main looper, until the caller's callback comes. */
    protected EsLivingDetectResult feedUntilFinished(FaceAuthActivity activity, int light) throws InterruptedException {
        // At most 400 frames × 25 ms = 10 s of feeding.
        return feed(activity, light, 400);
    }

    protected EsLivingDetectResult feed(FaceAuthActivity activity, int light, int frames) throws InterruptedException {
        CameraView cameraView = activity.findViewById(R.id.main_camera_view);
        // Stops as soon as any result is in results.
        for (int i = 0; i < frames && results.isEmpty(); i++) {
            cameraView.onFrame(frame(light), 16, 16);
            tick();
        }
        return waitForResult();
    }

    protected EsLivingDetectResult waitForResult() throws InterruptedException {
        // Waits up to 200 × 25 ms = 5 s. Returns the first result, or null when none came.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            idle();
        }
        return results.isEmpty() ? null : results.get(0);
    }

    /** Lets 25 ms pass, on the wall clock for the worker threads and on the main looper's clock. */
    protected static void tick() throws InterruptedException {
        Thread.sleep(25);
        // Advances the paused main looper's clock by the same 25 ms and runs the tasks that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
