/*
 * Opens a camera2 device on a handler thread of its own, picks a YUV_420_888 output size close to
 * the requested preview size, and works out the display orientation and front-lens mirroring
 * before the device is asked for. The calls run in a fixed order: open(), then the device state
 * callback, then startPreview (at once, or when the TextureView's surface appears), then the
 * session callback that starts the repeating request. Each frame from the ImageReader goes from
 * YUV to NV21, then to an RGBA bitmap, then to RGB bytes for LivingCallback.onFrame. Failures at
 * any stage go to onCameraError, and close() releases everything that open() created.
 */
package com.valmeza.livingdetection.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.valmeza.livingdetection.util.ImageConverter;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.util.YuvToRgbConverter;

import java.util.Arrays;

/**
 * camera2 摄像头控制: 打开摄像头, 预览到TextureView, 每一帧转为RGB交给回调
 */
public class CameraController {
    /**
     * Receives opened, preview-started, frame, error and closed events; device, session and frame
     * events arrive on cameraHandler's thread, while errors from open() itself arrive on the
     * caller's thread.
     */
    private LivingCallback callback;
    private String cameraId;
    private Context context;
    private TextureView textureView;
    /**
     * Requested size, x as width and y as height; it is the target for choosePreviewSize and is
     * used unchanged when the camera lists no YUV sizes.
     */
    private Point previewSize;
    /**
     * Counted in quarter turns, since open() multiplies it by 90 to get degrees.
     */
    private int displayRotation;

    /**
     * Set before any camera work, so even a failed open() blocks a second open() until close()
     * clears it.
     */
    private boolean opened;
    /**
     * Each open() creates a new thread; close() quits it.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private Surface previewSurface;
    /**
     * Created lazily on the first frame and destroyed in close().
     */
    private YuvToRgbConverter yuvToRgbConverter;
    /**
     * Used for the texture buffer and the ImageReader, and reported to the callback, so the
     * preview and the analysed frames have the same dimensions.
     */
    private Size chosenSize;
    /**
     * Clockwise degrees, always in 0..359.
     */
    private int displayOrientation;
    private boolean isMirror;

    /**
     * Returns true only when the id is in the system's current camera list; an access failure is
     * logged and gives false.
     */
    public static boolean checkCameraAvailable(Context context, String cameraId) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return Arrays.asList(manager.getCameraIdList()).contains(cameraId);
        } catch (CameraAccessException e) {
            MyLog.error("checkCameraAvailable: " + e.getMessage());
            return false;
        }
    }

    public void open() {
        if (opened) {
            return;
        }
        // Set before the thread and device exist, so a re-entrant call returns at once.
        opened = true;
        cameraThread = new HandlerThread("CameraController");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            chosenSize = choosePreviewSize(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // A lens with no reported facing is treated as not front-facing and is not mirrored.
            isMirror = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // A missing sensor orientation is taken as 0 degrees.
            int sensor = sensorOrientation == null ? 0 : sensorOrientation;
            int degrees = displayRotation * 90;
            // Back lens: sensor 90, rotation 1 gives (90 - 90 + 360) % 360 = 0. Front lens: sensor
            // 270, rotation 0 gives (360 - 270) % 360 = 90, and the outer % 360 turns a sum of
            // exactly 360 into 0 instead of 360.
            displayOrientation = isMirror ? (360 - (sensor + degrees) % 360) % 360 : (sensor - degrees + 360) % 360;
            // Asynchronous; the outcome arrives in stateCallback on cameraHandler.
            manager.openCamera(cameraId, stateCallback, cameraHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            // The handler thread stays running and opened stays true, so close() is still needed.
            callback.onCameraError(e);
        }
    }

    /**
     * Keeps the size with the smallest distance; the strict < keeps the earlier of two equal
     * candidates. For a 640x480 target, 800x600 scores 172800+160+120 = 173080 and 320x240 scores
     * 230400+320+240 = 230960, so 800x600 wins.
     */
    private Size choosePreviewSize(StreamConfigurationMap map) {
        Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888);
        if (sizes == null || sizes.length == 0) {
            return new Size(previewSize.x, previewSize.y);
        }
        Size best = sizes[0];
        for (Size size : sizes) {
            if (distance(size) < distance(best)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The area difference dominates, and the side differences separate sizes of the same area: for
     * a 640x480 target, 480x640 scores 0 + 160 + 160 = 320 but 640x480 scores 0. The products are
     * computed as long so large sensors cannot overflow int.
     */
    private long distance(Size size) {
        return Math.abs((long) size.getWidth() * size.getHeight() - (long) previewSize.x * previewSize.y)
                + Math.abs(size.getWidth() - previewSize.x) + Math.abs(size.getHeight() - previewSize.y);
    }

    /**
     * onOpened stores the device and reports it before the preview is set up, so the callback
     * learns the size, orientation and mirroring first.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            callback.onCameraOpened(camera, cameraId, chosenSize, displayOrientation, isMirror);
            // If the surface is not ready yet, the listener calls startPreview once it is.
            if (textureView.isAvailable()) {
                startPreview();
            } else {
                textureView.setSurfaceTextureListener(surfaceTextureListener);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The device is closed here, but the field keeps the reference until close().
            camera.close();
            callback.onCameraError(new IllegalStateException("camera " + cameraId + " disconnected"));
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            callback.onCameraError(new IllegalStateException("camera " + cameraId + " error " + error));
        }
    };

    /**
     * Only availability matters here. Returning true from onSurfaceTextureDestroyed lets the
     * TextureView release the SurfaceTexture itself.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private void startPreview() {
        // The device is not open yet; onOpened will call again.
        if (cameraDevice == null) {
            return;
        }
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Sizes the preview buffer to the camera output so the preview stream matches the
            // reader stream.
            texture.setDefaultBufferSize(chosenSize.getWidth(), chosenSize.getHeight());
            previewSurface = new Surface(texture);
            // Two buffers let acquireLatestImage drop a stale frame while another is still being
            // read.
            imageReader = ImageReader.newInstance(chosenSize.getWidth(), chosenSize.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(this::onImageAvailable, cameraHandler);
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(previewSurface);
            builder.addTarget(imageReader.getSurface());
            // The session must list every surface that the request builder targets, or the
            // repeating request is refused.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            captureSession = session;
                            try {
                                // No capture callback is passed; only the image listener sees
                                // frames.
                                session.setRepeatingRequest(builder.build(), null, cameraHandler);
                                callback.onPreviewStarted();
                            } catch (CameraAccessException | IllegalStateException e) {
                                callback.onCameraError(e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            callback.onCameraError(new IllegalStateException("camera session configure failed"));
                        }
                    }, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            callback.onCameraError(e);
        }
    }

    /**
     * Runs on cameraHandler. acquireLatestImage skips queued older frames and gives null when none
     * is ready.
     */
    private void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // NV21 needs width*height bytes of Y plus half that for interleaved VU; 640x480 gives
            // 307200 + 153600 = 460800 bytes.
            byte[] nv21 = new byte[width * height * 3 / 2];
            // Only a return of 0 counts as success; any other result drops the frame with no error
            // event.
            if (ImageConverter.imageToNv21(image, nv21) == 0) {
                if (yuvToRgbConverter == null) {
                    yuvToRgbConverter = new YuvToRgbConverter(context);
                }
                Bitmap bitmap = yuvToRgbConverter.convert(nv21, width, height);
                callback.onFrame(ImageConverter.rgbaToRgb(bitmap), width, height);
            }
        } finally {
            // Returning the image to the reader is required: with both buffers held, no new frames
            // are delivered.
            image.close();
        }
    }

    /**
     * Stops frame delivery but keeps the session and the device, so close() is still needed;
     * failures are only logged.
     */
    public void stopPreview() {
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                MyLog.error("stopPreview: " + e.getMessage());
            }
        }
    }

    /**
     * Releases in the order session, device, reader, surface, converter, thread, nulling each so a
     * second call skips them; onCameraClosed is still sent on every call. quitSafely lets messages
     * already queued on the camera thread finish.
     */
    public void close() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (yuvToRgbConverter != null) {
            yuvToRgbConverter.destroy();
            yuvToRgbConverter = null;
        }
        if (cameraThread != null) {
            cameraThread.quitSafely();
            cameraThread = null;
        }
        opened = false;
        callback.onCameraClosed();
    }

    /**
     * Writes straight into one private instance and checks nothing, so any setter that is never
     * called leaves its field null (or 0 for rotation).
     */
    public static class CameraControllerBuilder {
        private final CameraController controller = new CameraController();

        public CameraControllerBuilder callback(LivingCallback callback) {
            controller.callback = callback;
            return this;
        }

        public CameraControllerBuilder cameraId(String cameraId) {
            controller.cameraId = cameraId;
            return this;
        }

        public CameraControllerBuilder context(Context context) {
            controller.context = context;
            return this;
        }

        public CameraControllerBuilder textureView(TextureView textureView) {
            controller.textureView = textureView;
            return this;
        }

        public CameraControllerBuilder previewSize(Point previewSize) {
            controller.previewSize = previewSize;
            return this;
        }

        public CameraControllerBuilder displayRotation(int displayRotation) {
            controller.displayRotation = displayRotation;
            return this;
        }

        /**
         * Returns the same instance on every call, so two builds share one controller.
         */
        public CameraController build() {
            return controller;
        }
    }
}
