/*
 * Listener for the camera's life cycle and its frames. The opened, error and frame events must be
 * implemented. The preview-started and closed hooks default to doing nothing, so implementers
 * override them only when needed.
 */
package com.valmeza.livingdetection.camera;

import android.hardware.camera2.CameraDevice;
import android.util.Size;

/**
 * 摄像头事件回调
 */
public interface LivingCallback {
    void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation, boolean isMirror);

    default void onPreviewStarted() {
    }

    default void onCameraClosed() {
    }

    void onCameraError(Exception exception);

    void onFrame(byte[] data, int width, int height);
}
