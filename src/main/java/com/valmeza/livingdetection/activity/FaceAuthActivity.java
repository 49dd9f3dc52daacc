/*
 * Runs a face liveness check screen on the camera. The static start call stores the action code
 * and the result callback, onCreate builds the views and picks a voice prompt set by locale, and
 * the first layout pass checks or requests permissions before starting the camera. Each camera
 * frame goes to the detector, which reports back through onStatus. Negative process values drive a
 * colour-flash sequence on a single background thread, coordinated through stopRequested and
 * waitCount. Zero reports an error, 100 or more reports success, and other values update the
 * progress ring and title, with the volatile running flag keeping later frames and onStop from
 * reporting again.
 */
package com.valmeza.livingdetection.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.camera.LivingCallback;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsLivingTitle;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.biz.EsLivingDetectProcessCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.util.ScreenBrightness;
import com.valmeza.livingdetection.util.VoicePrompter;
import com.valmeza.livingdetection.widget.CameraView;
import com.valmeza.livingdetection.widget.StepIndicator;
import com.ifaa.esfaceauth.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 前端活体检测-人脸检测类
 */
public class FaceAuthActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener, LivingCallback, EsLivingDetectProcessCallback {

    /**
     * Each decimal digit is one action step. It is static so that start can hand it, with the
     * callback, to the instance the system creates, since neither travels in the intent.
     */
    private static int authCode;
    private static String[] requiredPermissions;
    private static EsLivingDetectCallback callback;
    /**
     * Number of decimal digits of authCode, e.g. 235 gives 3. processResult uses it to pick the
     * digit of the current step.
     */
    private static int authCodeLength;
    /**
     * Set in onCreate, and cleared in onStop only when the check was still running.
     */
    public static FaceAuthActivity activeInstance;
    private CameraView cameraView;
    private LinearLayout navigationBar;
    private LinearLayout rootLayout;
    private TextView statusText;
    long timeoutMillis = 30 * 1000;
    private ImageButton backButton;
    private LivingViewStyle viewStyle;
    private EsLivingDetection detector;
    private VoicePrompter voicePrompter;
    /**
     * Gate for voice prompts. It is cleared after an action prompt plays and set again after 4
     * seconds without a prompt, or on a -98 or -94 result.
     */
    private Boolean promptEnabled = true;// 控制语音提示开关
    /**
     * Zero means no prompt has been timed yet. processResult compares it against the current time
     * to reopen the prompt gate.
     */
    private long lastActionTime;
    /**
     * Only action code 6 reads this: a STAY title right after a CLOSE_SCREEN prompt is allowed to
     * play even while the gate is closed.
     */
    private EsLivingTitle.LivingTitleEnum lastTitle = EsLivingTitle.LivingTitleEnum.NONE;
    private boolean cancelled = false;//用户主动点击了返回键
    /**
     * Read in onStatus on the frame callback path and written on the main thread, hence volatile.
     * False means a final result has already been handled.
     */
    private volatile boolean running = true;//检测是否仍在进行
    /**
     * Duration in milliseconds of each progress ring animation.
     */
    int progressDuration = 500;//进度条多长时间动画
    StepIndicator stepView;//步骤条
    /**
     * Runs colour sequences one at a time, so a second -97 command queues behind the first instead
     * of overlapping it. Shut down in onDestroy.
     */
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set by a -95 result, or by -94 in strict mode. The colour loop clears it when it breaks out.
     */
    private volatile Boolean stopRequested = false;
    /**
     * Each -96 result adds one extra wait of the image flush time after the colour currently
     * shown. -95, and -94 in strict mode, zero it.
     */
    private final AtomicInteger waitCount = new AtomicInteger(); //继续停止标识，为活体检测"-96" "-95"指令服务，如果一切正常，为0值
    private Boolean released = false;

    /**
     * 启动当前的Activity
     *
     * @param context          上下文
     * @param authCode         活体检测動作指令
     * @param esLivingCallback Finish回调
     */
    public static void start(Context context, int authCode, EsLivingDetectCallback esLivingCallback) {
        MyLog.debug("FaceAuthActivity startFaceAuthActivity");
        Intent intent = new Intent(context, FaceAuthActivity.class);
        // A context that is not an Activity can only start an activity with this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        FaceAuthActivity.authCode = authCode;
        callback = esLivingCallback;
        // Counts the digits of the code, e.g. 23 gives 2.
        authCodeLength = String.valueOf(authCode).length();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        MyLog.debug("FaceAuthActivity onCreate");
        super.onCreate(bundle);
        // Published before the views exist, and cleared again in onStop.
        activeInstance = this;
        // Must be read before initView, which takes colours and the exit icon from it.
        viewStyle = EsLivingDetectionManager.LivingViewStyleInstance();
        setContentView(R.layout.activity_face_living_auth);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keeps whatever orientation is current, so the display rotation passed to the camera
        // later stays valid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        initView();

        Configuration configuration = getResources().getConfiguration();
        // The voice folder follows the UI language: Chinese, Japanese and Korean have their own
        // sets, and every other language gets the default folder.
        if (configuration.locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            voicePrompter = new VoicePrompter(this, "voice_cn");
        } else if (configuration.locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            voicePrompter = new VoicePrompter(this, "voice_jp");
        } else if (configuration.locale.getLanguage().equals(Locale.KOREA.getLanguage())) {
            voicePrompter = new VoicePrompter(this, "voice_kr");
        } else {
            voicePrompter = new VoicePrompter(this, "voice");
        }
        // The detector is made here, before the camera can start in onGlobalLayout, so onFrame
        // always has a detector.
        detector = new EsLivingDetection();
    }

    protected boolean checkPermissions(String[] permissions) {
        MyLog.debug("BaseActivity checkPermissions");
        // A null or empty list counts as granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean allPermissionsGranted = true;
        for (String permission : permissions) {
            // All permissions must be granted; one denial makes the result false.
            allPermissionsGranted &= ContextCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_GRANTED;
        }
        return allPermissionsGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MyLog.debug("BaseActivity onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : permissions) {
            MyLog.debug("permissions：" + permission);
        }
        boolean allPermissionsGranted = true;
        for (int grantResult : grantResults) {
            MyLog.debug("授权结果：" + grantResult);
            allPermissionsGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        // The request code is passed on, and handlePermissionResult acts only on code 1.
        handlePermissionResult(requestCode, allPermissionsGranted);
    }

    private void initView() {
        MyLog.debug("FaceAuthActivity initView");
        promptEnabled = true;
        rootLayout = findViewById(R.id.linearLayout);
        cameraView = findViewById(R.id.main_camera_view);
        // The camera starts from this listener, so it opens only after the preview view has been
        // laid out.
        cameraView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        navigationBar = findViewById(R.id.LivingNavigationBar);
        statusText = findViewById(R.id.tv_face_status);
        backButton = findViewById(R.id.btn_back);
        backButton.setVisibility(EsLivingDetectionManager.isExitButtonVisible);
        //设置字体加粗
        statusText.getPaint().setFakeBoldText(true);
        statusText.setTextColor(viewStyle.getTextColor());
        statusText.setText(R.string.living_title_initializing);
        rootLayout.setBackgroundColor(viewStyle.getBackGroundColor());
        backButton.setBackgroundColor(viewStyle.getBackGroundColor());

        // A bitmap icon takes precedence over a resource ID, and -1 means no resource. With
        // neither, the layout's own icon stays.
        if (viewStyle.getExitIcon() != null || viewStyle.getExitIconID() != -1) {
            // A stream is opened only when the icon comes from a raw resource, and it is closed
            // after decoding.
            InputStream open = viewStyle.getExitIcon() == null ? getResources().openRawResource(viewStyle.getExitIconID()) : null;
            Bitmap bitmap = viewStyle.getExitIcon() == null ? BitmapFactory.decodeStream(open) : viewStyle.getExitIcon();
            backButton.setImageBitmap(bitmap);
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        ScreenBrightness.setBrightness(this, 255);
        // Codes of 10 or more have at least two digits. Only then is the step indicator created,
        // and processResult reads it only when authCodeLength is not 1.
        if (authCode >= 10) {//如果是组合动作，动态页面渲染
            stepView = new StepIndicator(this, authCode);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.setLayoutDirection(LinearLayout.HORIZONTAL);
            mLayoutParams.gravity = Gravity.CENTER;
            stepView.setLayoutParams(mLayoutParams);
            navigationBar.addView(stepView);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the exit as a user cancel, so onStop reports ELD_CANCEL instead of
                // ELD_EXIT.
                cancelled = true;
                finish();
            }
        });
    }

    protected void handlePermissionResult(int requestCode, boolean allPermissionsGranted) {
        MyLog.debug("FaceAuthActivity onRequestPermissionResult");
        // 1 is the request code used in onGlobalLayout.
        if (requestCode == 1) {
            if (allPermissionsGranted) {
                int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
                cameraView.startCamera(EsLivingDetectionManager.cameraID, this, displayRotation);
            } else {
                // finishActivity clears running before its delayed finish, so the onStop that
                // follows normally sees running false and sends no second result.
                finishActivity();
                EsLivingDetectResult result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PERMISSION,
                        "申请摄像头权限被拒绝", "");
                if (null != callback) {
                    callback.onFinish(result);
                } else {
                    MyLog.error("onRequestPermissionResult esLivingDetectCallback 已经被释放");
                }
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        MyLog.debug("FaceAuthActivity onGlobalLayout");
        // Removed at once, so the permission check and camera start happen only on the first
        // layout pass.
        cameraView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Video recording also needs storage and microphone access, in addition to the camera.
        if (EsLivingDetectionManager.s_isOpenVideoRecorder) {
            requiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        } else {
            requiredPermissions = new String[]{Manifest.permission.CAMERA};
        }
        if (checkPermissions(requiredPermissions)) {
            // The current display rotation lets the camera view orient its frames.
            int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
            cameraView.startCamera(EsLivingDetectionManager.cameraID, this, displayRotation);
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        }
    }

    @Override
    public void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation, boolean isMirror) {
        MyLog.debug("FaceAuthActivity onCameraOpened");
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onCameraError(Exception exception) {
        exception.printStackTrace();
        MyLog.debug("FaceAuthActivity onCameraError:" + exception.getMessage());
        finishActivity();
        // Cleared here as well as inside finishActivity's posted task, so frames that arrive
        // before that task runs are already ignored.
        running = false;
        EsLivingDetectResult result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION, exception.getMessage(), "");
        if (null != callback) {
            callback.onFinish(result);
        } else {
            MyLog.error("onCameraError esLivingDetectCallback 已经被释放");
        }
    }

    @Override
    public void onFrame(final byte[] data, final int width, final int height) {
        // This activity is both the context and the process callback, so every detector result
        // comes back through onStatus.
        detector.processLivingDetection(this, data, width, height, this);
    }

    @Override
    public void onStatus(final LDTResult result) {
        // Once a final result is handled, later frames change nothing.
        if (running && !released) {
            // Sounds are chosen before the negative-code branch returns, so -98 and -94 results
            // also get their prompts.
            if (EsLivingDetectionManager.s_isPlayAudio) {
                processResult(result);
            }
            // Negative process values are commands, not progress. They return before the outline
            // and progress handling below.
            if (result.process < 0) {
                if (result.process == -98) {
                    //重置步骤条
                    stepView.reset();
                }
                // The data holds comma-separated colour strings, which the handler parses with
                // Color.parseColor.
                if (result.process == -97) {//颜色识别
                    String[] steps = result.data.split(",");
                    // The flags are reset before the sequence is queued, so a stop left over from
                    // an earlier run does not end this one at once.
                    stopRequested = false;
                    waitCount.set(0);
                    Message msg = new Message();
                    // Brightness is raised through uiHandler because window attributes must change
                    // on the main thread.
                    msg.arg1 = 1;//屏幕亮度调到最大
                    uiHandler.sendMessage(msg);
                    singleExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            detector.initColorDetect();
                            // The back button is hidden while colours flash and shown again after
                            // the loop.
                            setBackVisible(false);
                            for (int i = 0; i < steps.length && !stopRequested; i++) {
                                // From the second colour on, the title is drawn in white.
                                if (i == 1) {//设置标题字体为白色
                                    setTitleColor(Color.WHITE);
                                }
                                Message msg = new Message();
                                msg.arg1 = 2;//背景颜色更新标志为2
                                msg.obj = steps[i];
                                uiHandler.sendMessage(msg);
                                try {
                                    // Each colour stays on screen for colorDelayTime milliseconds
                                    // before any extra waits.
                                    Thread.sleep(EsLivingDetection.colorDelayTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // Each -96 received so far adds one wait of the image flush time,
                                // e.g. two -96 results during a colour keep it for two more flush
                                // periods. A stop ends the waiting early.
                                while (waitCount.get() != 0 && !stopRequested) {
                                    try {
                                        Thread.sleep(detector.getImageFlushTime());
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    waitCount.decrementAndGet();
                                }
                                // The flag is cleared here, so it only ends this sequence.
                                if (stopRequested) {
                                    stopRequested = false;
                                    break;
                                }
                            }
                            // Runs whether the loop finished or stopped: it restores the style's
                            // title colour, background and back button.
                            setTitleColor(viewStyle.getTextColor());
                            Message msg = new Message();
                            msg.arg1 = 3;//背景颜色重置标志为3
                            msg.obj = viewStyle.getBackGroundColor();
                            uiHandler.sendMessage(msg);
                            setBackVisible(true);
                        }
                    });
                }

                if (result.process == -96) {//继续指令，数量累加
                    waitCount.incrementAndGet();
                    // Tells the detector that one more image is unusable. The colour thread
                    // meanwhile holds the current colour longer.
                    detector.addNotAvailableImageNumber(1);
                    updateProgress(10, result.msg);
                }
                if (result.process == -95) {//停止颜色识别，停止识别未处理的图像
                    stopRequested = true;
                    waitCount.set(0);
                    updateProgress(10, result.msg);
                    // Stops the colour check with the detector.
                    detector.stopColorDetect(this);
                }
                if (result.process == -94) {//亮度不合格
                    // In strict mode a bad brightness stops the colour check, as -95 does.
                    // Otherwise the colourful step is skipped and the check goes on.
                    if (EsLivingDetectionManager.s_isUseStrictMode) {//严格模式下，终止检测
                        stopRequested = true;
                        waitCount.set(0);
                        updateProgress(10, result.msg);
                        detector.stopColorDetect(this);
                    } else {
                        detector.skipColorfulDetectJ(this);
                    }
                }
                return;
            }
            //绘制人脸框
            if (result.isShowFaceOutline == 1)
                cameraView.showOutline();
            else
                cameraView.hideOutline();


            // The callback is captured now, because the runnable below runs later on the main
            // thread.
            final EsLivingDetectCallback finalCallback = callback;
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    //检测成功>=100,错误-0,其他为进度
                    EsLivingDetectResult ldResult = new EsLivingDetectResult();
                    // A value of 0 means the check failed; the screen closes and ELD_EXCEPTION is
                    // reported with the detector's message.
                    if (result.process == 0) {
                        finishActivity();
                        running = false;
                        ldResult.initWithCode(EsLivingDetectErrorCode.ELD_EXCEPTION, result.msg, "");
                        if (null != finalCallback) {
                            finalCallback.onFinish(ldResult);
                        } else {
                            MyLog.error("onStatus esLivingDetectCallback 已经被释放");
                        }

                    } else if (result.process >= 100) {
                        running = false;
                        cameraView.stopPreview();
                        cameraView.closeCamera();
                        cameraView.setProgress(result.process, progressDuration);
                        statusText.setText(R.string.living_title_living_success);
                        ldResult.initWithCode(EsLivingDetectErrorCode.ELD_SUCCESS, "前端活体检测完成", result.data);
                        MyLog.error("ldtResult.data:" + result.data);
                        ldResult.setToken(EsLivingDetectionManager._token);
                        if (null != finalCallback) {
                            finalCallback.onFinish(ldResult);
                        } else {
                            MyLog.error("onStatus 1 esLivingDetectCallback 已经被释放");
                        }
                    } else {
                        // Values from 1 to 99 only move the progress ring and update the title.
                        updateProgress(result.process, result.msg);
                    }

                }
            });
        }
    }

    public void updateProgress(final int progress, final String text) {
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                cameraView.setProgress(progress, progressDuration);
                // Text with a title_ prefix is a title key taken from after the first underscore,
                // e.g. title_CLOSE_SCREEN gives CLOSE_SCREEN, then shown in the current language.
                // "color" leaves the title as it is, and any other text is shown verbatim.
                if (text.startsWith("title_")) {
                    String titleEnum = text.substring(text.indexOf("_") + 1);
                    String title = EsLivingTitle.getTitleWithTitleEnum(FaceAuthActivity.this, titleEnum);
                    statusText.setText(title);
                } else if (!text.equals("color")) {
                    statusText.setText(text);
                }

            }
        });

    }

    /**
     * Made with no looper argument while the activity is being constructed, so it handles messages
     * on the main thread. arg1 chooses the action: 1 maximum brightness, 2 a colour string, 3 a
     * colour int.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {//设置屏幕亮度为最大
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                getWindow().setAttributes(lp);
            } else if (msg.arg1 == 2) {//设置背景颜色
                // Color.parseColor throws on a string it cannot read.
                rootLayout.setBackgroundColor(Color.parseColor((String) msg.obj));
                MyLog.debug("设置新颜色:" + msg.obj);
            } else if (msg.arg1 == 3) {//重置背景颜色
                // Here obj is the style's background colour as an Integer, not a string.
                rootLayout.setBackgroundColor((Integer) msg.obj);
                MyLog.debug("设置新颜色:" + msg.obj);
            }
        }
    };

    @Override
    public void setTitleColor(final int color) {
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                statusText.setTextColor(color);
            }
        });

    }

    public void processResult(LDTResult result) {
        String processText = result.msg;
        EsLivingTitle.LivingTitleEnum livingTitle = EsLivingTitle.LivingTitleEnum.NONE;
        int currentAuthCode;
        if (authCodeLength != 1) {
            // Picks the digit for the current step, counted from the left. For authCode 235 at
            // step 1: tmpDiv = 10^(3-2) = 10, and 235 / 10 % 10 = 3. At step 0 the divisor is 100,
            // giving 2.
            int tmpDiv = (int) Math.pow(10, authCodeLength - (stepView.getCurrentStep() + 1));
            currentAuthCode = authCode / tmpDiv % 10;
        } else {
            currentAuthCode = authCode;
        }

        if (processText.startsWith("title_")) {
            String titleEnum = processText.substring(processText.indexOf("_") + 1);
            livingTitle = EsLivingTitle.transEnum(titleEnum);
        }
        int finalCurrentAuthCode = currentAuthCode;
        EsLivingTitle.LivingTitleEnum finalLivingTitle = livingTitle;
        // Timing and playback run off the frame path, on the executor's network pool.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // After more than 4 seconds since the last prompt, the gate opens again so a
                // repeated instruction can be spoken.
                if (lastActionTime == 0) {
                    lastActionTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastActionTime > 4000) {
                        lastActionTime = System.currentTimeMillis();
                        promptEnabled = true;
                    }
                }

                // The checks run in order: completion, step done, bad light, then the prompt for
                // the current action digit if the title matches it.
                if (result.process == 100) {
                    voicePrompter.play("complete");
                    lastActionTime = System.currentTimeMillis();
                } else if (result.process == -98) {
                    voicePrompter.play("good");
                    lastActionTime = System.currentTimeMillis();
                    promptEnabled = true;
                } else if (result.process == -94) {
                    voicePrompter.play(EsLivingTitle.LivingTitleEnum.ENV_LIGHT);
                    lastActionTime = System.currentTimeMillis();
                    promptEnabled = true;
                } else if (finalCurrentAuthCode == 1 && promptEnabled) {
                    if (finalLivingTitle == EsLivingTitle.LivingTitleEnum.CLOSE_SCREEN ||
                            finalLivingTitle == EsLivingTitle.LivingTitleEnum.FARAWAY_SCREEN) {
                        promptEnabled = false;
                        voicePrompter.play(finalLivingTitle);
                        lastTitle = finalLivingTitle;
                        lastActionTime = System.currentTimeMillis();
                    }
                } else if (finalCurrentAuthCode == 2 && promptEnabled) {
                    if (finalLivingTitle == EsLivingTitle.LivingTitleEnum.BLINK) {
                        voicePrompter.play(finalLivingTitle);
                        lastActionTime = System.currentTimeMillis();
                        promptEnabled = false;
                    }
                } else if (finalCurrentAuthCode == 3 && promptEnabled) {
                    if (finalLivingTitle == EsLivingTitle.LivingTitleEnum.SHAKE_HEAD) {
                        voicePrompter.play(finalLivingTitle);
                        lastActionTime = System.currentTimeMillis();
                        promptEnabled = false;
                    }
                } else if (finalCurrentAuthCode == 4 && promptEnabled) {
                    if (finalLivingTitle == EsLivingTitle.LivingTitleEnum.NOD) {
                        voicePrompter.play(finalLivingTitle);
                        lastActionTime = System.currentTimeMillis();
                        promptEnabled = false;
                    }
                } else if (finalCurrentAuthCode == 5 && promptEnabled) {
                    if (finalLivingTitle == EsLivingTitle.LivingTitleEnum.OPEN_MOUSE) {
                        voicePrompter.play(finalLivingTitle);
                        lastActionTime = System.currentTimeMillis();
                        promptEnabled = false;
                    }
                } else if (finalCurrentAuthCode == 6) {
                    if (finalLivingTitle == EsLivingTitle.LivingTitleEnum.CLOSE_SCREEN) {
                        if (promptEnabled) {
                            voicePrompter.play(finalLivingTitle);
                            promptEnabled = false;
                            lastTitle = finalLivingTitle;
                            lastActionTime = System.currentTimeMillis();
                        }
                    } else if (finalLivingTitle == EsLivingTitle.LivingTitleEnum.STAY) {
                        if (lastTitle == EsLivingTitle.LivingTitleEnum.CLOSE_SCREEN) {
                            promptEnabled = true;
                        }
                        if (promptEnabled) {
                            voicePrompter.play(finalLivingTitle);
                            lastTitle = finalLivingTitle;
                            promptEnabled = false;
                            lastActionTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void setBackVisible(boolean isVisible) {
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the button's space in the layout, so the bar does not shift
                // while colours flash.
                if (isVisible)
                    backButton.setVisibility(View.VISIBLE);
                else
                    backButton.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // running still true means no end path has reported yet, so leaving the screen here
        // produces either a cancel or an exit result.
        if (running) {
            finishActivity();
            EsLivingDetectResult result;
            // Set only by the back button; any other reason the screen stops is reported as an
            // exit.
            if (cancelled) {
                result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_CANCEL, "用户主动取消", "");
            } else {
                result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXIT, "程序退出/页面被置于后台 （页面不可见）", "");
            }
            if (null != callback) {
                callback.onFinish(result);
            } else {
                MyLog.error("onStop esLivingDetectCallback 已经被释放");
            }
            running = false;
            activeInstance = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new colour sequences but lets a queued one finish.
        singleExecutor.shutdown();
        voicePrompter.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != cameraView) {
            // Opens the camera again on every resume, including after a pause.
            cameraView.openCamera();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public void finishActivity() {

        // Callable from any thread; the work runs on the main thread.
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Cleared before the delay, so frames and onStop stop acting at once.
                running = false;
                if (cameraView != null) {
                    cameraView.closeCamera();
                }
                // The screen waits one second before finish, after the camera has been closed.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
            }
        });

    }
}
