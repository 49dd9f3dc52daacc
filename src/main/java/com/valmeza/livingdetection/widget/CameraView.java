/*
 * Wraps a round camera preview with a circular progress ring, round mask, face-outline image and
 * spinning wait image, all inflated from one layout. startCamera sizes these views, checks the
 * camera, then builds and opens a CameraController that reports back to this view. This view
 * forwards each camera callback to the listener given to startCamera. The fade and rotate
 * animators are created only inside startCamera, so showOutline, hideOutline and showWaitProgress
 * need a prior startCamera call that got past setupViews.
 */
package com.valmeza.livingdetection.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraDevice;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmeza.livingdetection.camera.CameraController;
import com.valmeza.livingdetection.camera.LivingCallback;
import com.valmeza.livingdetection.util.MyLog;
import com.ifaa.esfaceauth.R;

public class CameraView extends RelativeLayout implements LivingCallback {
    private CameraController cameraController;
    private RoundTextureView texturePreview;
    /**
     * Its alpha is driven by the fade animators.
     */
    private ImageView outlineMask;//轮廓遮罩
    /**
     * Starts true, so showOutline does nothing until hideOutline has run once.
     */
    private boolean maskShown = true;
    private ObjectAnimator fadeInAnimator, fadeOutAnimator, rotateAnimator;
    private Context context;
    private boolean cameraStarted;
    private XCRoundImageView waitProgress;

    private CircularProgressView progressView;
    private RoundMaskView maskView;

    /**
     * Set only after the availability check passes, so it stays null when startCamera returns
     * NO_CAMERA or fails before that point.
     */
    private LivingCallback callback;

    public enum CameraResult {
        SUCCESS,
        FAIL,
        NO_CAMERA
    }

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.camera_view_layout, this);

        texturePreview = findViewById(R.id.texture_preview);
        progressView = findViewById(R.id.m_CircularProgressView);
        maskView = findViewById(R.id.m_roundMaskView);
        outlineMask = findViewById(R.id.face_outline_mask);
        waitProgress = findViewById(R.id.wait_progress);
    }

    private void setupViews() {
        ViewGroup.LayoutParams lp = texturePreview.getLayoutParams();
        int width = texturePreview.getWidth() * 2 / 3;
        lp.width = width;
        lp.height = width;
        texturePreview.setLayoutParams(lp);
        // Every overlay gets the same square size, so they all stack exactly over the preview.
        maskView.setLayoutParams(lp);
        progressView.setLayoutParams(lp);
        maskView.refreshMask();
        texturePreview.setRadius(width / 2);
        texturePreview.updateOutline();

        outlineMask.setLayoutParams(lp);
        waitProgress.setLayoutParams(lp);
        // The outline is recomputed from the new size, giving a circle as wide as the view.
        waitProgress.updateOutline();

        fadeInAnimator = ObjectAnimator.ofFloat(outlineMask, "alpha", 0, 1);
        fadeOutAnimator = ObjectAnimator.ofFloat(outlineMask, "alpha", 1, 0);
        fadeInAnimator.setDuration(500);
        fadeOutAnimator.setDuration(500);
        // One full turn each second, repeating forever at constant speed.
        rotateAnimator = ObjectAnimator.ofFloat(waitProgress, "rotation", 0, 360);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(1000);
    }

    public CameraResult startCamera(String cameraId, LivingCallback faceDetectCallback, int displayRotation) {
        MyLog.debug("CameraView initCamera");
        try {
            setupViews();
            // Any exception from here or from setupViews is caught below and reported as FAIL.
            boolean cameraCanUse = CameraController.checkCameraAvailable(context, cameraId);
            MyLog.debug("cameraCanUse ： " + cameraCanUse);
            if (!cameraCanUse) {
                return CameraResult.NO_CAMERA;
            }
            callback = faceDetectCallback;
            int width = texturePreview.getLayoutParams().width;
            int height = texturePreview.getLayoutParams().height;
            CameraController.CameraControllerBuilder builder = new CameraController.CameraControllerBuilder();
            // This view, not the caller's listener, is registered, so every event passes through
            // the forwarding methods below. Preview size is the square from setupViews.
            cameraController = builder
                    .callback(this)
                    .cameraId(cameraId)
                    .context(context)
                    .textureView(texturePreview)
                    .previewSize(new Point(width, height))
                    .displayRotation(displayRotation)
                    .build();
            MyLog.debug("即将打开摄像头");
            cameraController.open();
            cameraStarted = true;
        } catch (Exception e) {
            return CameraResult.FAIL;
        }
        return CameraResult.SUCCESS;
    }

    public void setProgress(int now,int total) {
        progressView.setProgress(now,total);
    }

    /**
     * Each callback forwards only while a listener is set; otherwise the event is dropped.
     */
    @Override
    public void onCameraOpened(CameraDevice camera, String cameraId, Size previewSize, int displayOrientation, boolean isMirror) {
        if (callback != null) {
            callback.onCameraOpened(camera, cameraId, previewSize, displayOrientation, isMirror);
        }
    }

    @Override
    public void onPreviewStarted() {
        if (callback != null) {
            callback.onPreviewStarted();
        }
    }

    @Override
    public void onCameraError(Exception e) {
        if (callback != null) {
            callback.onCameraError(e);
        }
    }

    @Override
    public void onFrame(byte[] data, int width, int height) {
        if (callback != null) {
            callback.onFrame(data, width, height);
        }
    }

    /**
     * This and the next two methods do nothing until startCamera has built a controller;
     * openCamera reuses the same controller after closeCamera.
     */
    public void closeCamera() {
        if (cameraController != null) {
            cameraController.close();
        }
    }

    public void stopPreview() {
        if (cameraController != null) {
            cameraController.stopPreview();
        }
    }

    public void openCamera() {
        if (cameraController != null) {
            cameraController.open();
        }
    }

    public void showOutline() {
        if (maskShown) {
            return;
        }
        maskShown = true;
        // Posting runs the change on the UI thread. end() snaps a running fade-out to alpha 0
        // before the fade-in starts, so the two never fight.
        outlineMask.post(new Runnable() {
            @Override
            public void run() {
                if (fadeInAnimator.isRunning()) {
                    return;
                }
                fadeOutAnimator.end();
                fadeInAnimator.start();
            }
        });
    }

    public void hideOutline() {
        if (!maskShown) {
            return;
        }
        maskShown = false;
        // Mirror of showOutline: ends any fade-in at alpha 1, then fades to 0.
        outlineMask.post(new Runnable() {
            @Override
            public void run() {
                if (fadeOutAnimator.isRunning()) {
                    return;
                }
                fadeInAnimator.end();
                fadeOutAnimator.start();
            }
        });
    }

    /**
     * No guard, so each call restarts the rotation from 0 degrees.
     */
    public void showWaitProgress() {
        waitProgress.post(new Runnable() {
            @Override
            public void run() {
                waitProgress.setVisibility(VISIBLE);
                rotateAnimator.start();
            }
        });
    }
}
