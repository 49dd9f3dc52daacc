/*
 * Runs one face liveness-detection session at a time. verifyInit loads the blink model,
 * initialises the native detector for the configured living type and switches the app's resource
 * locale for the title language. startLivingDetect stores the token and the caller's callback in
 * static fields and launches FaceAuthActivity with the internal activityCallback. That callback
 * can post the verify message to the server, attach the recorded video, clear isRunning and pass
 * the result to the caller. All session state is static, so every manager instance shares it, and
 * isRunning blocks a second start.
 */
package com.valmeza.livingdetection;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLDTInitConfig;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.HTTPClient;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.util.StringUtil;
import com.valmeza.livingdetection.util.UploadLogSettings;
import com.ifaa.esfaceauth.R;

import java.io.File;
import java.util.Locale;

/**
 * 活体检测
 */
public class EsLivingDetectionManager {

    // 视频录制功能默认是关闭的
    public static boolean s_isOpenVideoRecorder = false;
    // 自动上传verifyMsg
    public static boolean s_isAutoUploadVerifyMsg = true;

    public static boolean s_isUseStrictMode = true;

    public static boolean s_isDeleteVideoInNextAuth = true;
    public static boolean s_isPlayAudio = false;
    public static int isExitButtonVisible = View.VISIBLE;

    //当前是否有活体检测正在进行
    public static boolean isRunning = false;

    //用户当前传入的token
    private static String currentToken;

    //用户当前传入的回调方法
    private static EsLivingDetectCallback currentCallback;

    /**
     * Static, but assigned by each constructor, so the static callback and video lookups use the
     * context of the most recently constructed manager.
     */
    private static Context context;

    //实现对EsLivingDetect的回调，在这个回调中再分发到上层
    private static EsLivingDetectCallback activityCallback = new EsLivingDetectCallback() {
        // Receives FaceAuthActivity's result. On success with auto-upload on, it uploads first and
        // reports later from the network executor. Otherwise it reports at once, on the calling
        // thread.
        @Override
        public void onFinish(EsLivingDetectResult result) {
            if (EsLivingDetectErrorCode.ELD_SUCCESS == result.getCode() && s_isAutoUploadVerifyMsg) {
                // Copied into finals so the Runnable can capture them after this method returns.
                final EsLivingDetectErrorCode code = result.getCode();
                final String msg = result.getMsg();
                final String data = result.getData();
                final String token = result.getToken();

                // Shows 100% with the processing title while the upload runs in the background.
                FaceAuthActivity.activeInstance.updateProgress(100,FaceAuthActivity.activeInstance.getResources().getString(R.string.living_title_process));


                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        EsLivingDetectResult eldResult = new EsLivingDetectResult(code, msg, data);
                        eldResult.setToken(token);

                        // A blank or non-JSON response only logs an error. The caller still gets
                        // ELD_SUCCESS, with the original data unchanged.
                        String responseStr = HTTPClient.postVerifyMsg(token, data);
                        if (StringUtil.isBlank(responseStr) || !JSONObject.isValidObject(responseStr))
                        {
                            MyLog.error("上传verifyMsg 失败， 服务器超时或异常");
                        }
                        else
                        {
                            JSONObject responseObj = JSONObject.parseObject(responseStr);
                            String tmpCode = responseObj.getString("code");
                            String tmpMsg = responseObj.getString("msg");
                            // Only code "0000" counts as accepted. For example, a response of
                            // {"code":"0000","recID":"r1"} makes the caller's data "r1" instead of
                            // the original verify message.
                            if (!"0000".equals(tmpCode))
                            {
                                MyLog.error(String.format("上传verifyMsg 失败 code:%s msg:%s", tmpCode, tmpMsg));
                            }
                            else
                            {
                                String recId = responseObj.getString("recID");
                                eldResult.setData(recId);
                            }
                        }

                        FaceAuthActivity.activeInstance.updateProgress(100,FaceAuthActivity.activeInstance.getResources().getString(R.string.living_title_done));


                        // The activity is closed before the caller is notified on this path.
                        FaceAuthActivity.activeInstance.finishActivity();

                        if (s_isOpenVideoRecorder) {
                            File mp4video = EsVideoManager.getLDTVideo(context, token);
                            eldResult.setVideo(mp4video);
                        }
                        // Cleared before onFinish, so the caller may start a new detection from
                        // inside its callback.
                        isRunning = false;
                        currentCallback.onFinish(eldResult);

                    }
                });

            } else {

                // Failure, or auto-upload off: the video is found with the token stored at start,
                // not the token in the result.
                if (s_isOpenVideoRecorder) {
                    File mp4video = EsVideoManager.getLDTVideo(context, currentToken);
                    result.setVideo(mp4video);
                }
                // On this path the caller is notified first, and isRunning is cleared only
                // afterwards. A startLivingDetect call made inside onFinish here is therefore
                // still rejected as running.
                currentCallback.onFinish(result);
                FaceAuthActivity.activeInstance.finishActivity();
                isRunning = false;
            }
        }
    };

    //用户调用verifyInit()方法传入的当前的活体检测类型
    private int currentLivingType;

    public EsLivingDetectionManager(Context context) {
        // Living type 2 is used until verifyInit records a different one.
        currentLivingType = 2;
        this.context = context;
    }

    /**
     * Returns at once; the native init finishes later on the network executor.
     */
    public static void Init() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                EsLivingDetection.init();
            }
        });
    }

    private static LivingViewStyle livingViewStyleInstance;
    /**
     * Creates the style on the first call and returns that same instance on every later call.
     */
    public static LivingViewStyle LivingViewStyleInstance()
    {
        if (livingViewStyleInstance == null) {
            livingViewStyleInstance = new LivingViewStyle();
        }

        return livingViewStyleInstance;
    }

    //动态开启关闭上传log
    public void setUploadLogFlag(boolean isOn) {
        UploadLogSettings.setEnabled(context, isOn);
    }

    //活体检测初始化，需要先调用这个方法
    public EsLivingDetectResult verifyInit(int livingType, EsTitleLanguage titleLanguage) {
        return verifyInit(new EsLDTInitConfig(titleLanguage, livingType));
    }

    //活体检测初始化，需要先调用这个方法
    public EsLivingDetectResult verifyInit(int livingType) {
        return verifyInit(livingType, EsTitleLanguage.CN);
    }

    public EsLivingDetectResult verifyInit(EsLDTInitConfig config) {
        EsLivingDetectResult result = new EsLivingDetectResult();
        // The blink model must load before the native verifyInit. If it fails, initResult keeps
        // process 0, so the result below is ELD_FAILED with this message.
        boolean blinkModelResult = EsLivingDetection.initBlinkModel();
        LDTResult initResult = new LDTResult(0, "", "");
        if (blinkModelResult) {
            initResult = EsLivingDetection.verifyInit(context, config.getLivingType(), config.getKeyType(), config.isTakePhotoEveryType());
        }
        else
        {
            initResult.msg = "眨眼模型初始化失败";
        }
        // Recorded even when initialisation failed, so a later start still uses this type.
        currentLivingType = config.getLivingType();

        // Only a process value of exactly 100 counts as success; any other value maps to
        // ELD_FAILED.
        if (initResult.process == 100) {
            result.initWithCode(EsLivingDetectErrorCode.ELD_SUCCESS, initResult.msg, initResult.data);
        } else {
            result.initWithCode(EsLivingDetectErrorCode.ELD_FAILED, initResult.msg, initResult.data);
        }

        EsTitleLanguage titleLanguage = config.getTitleLanguage();

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // CN, JP and KR choose a fixed locale, and any other title language falls back to the
        // device default. The change is applied to the context's shared Resources, so strings
        // loaded afterwards, including the activity titles, follow it.
        if(titleLanguage == EsTitleLanguage.CN) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else  if(titleLanguage == EsTitleLanguage.JP) {
            configuration.locale = Locale.JAPANESE;
        } else if(titleLanguage == EsTitleLanguage.KR) {
            configuration.locale = Locale.KOREAN;
        } else {
            configuration.locale = Locale.getDefault();
        }
        resources.updateConfiguration(configuration, displayMetrics);

        return result;
    }

    /**
     * 指定摄像头启动活体检测
     */
    public void startLivingDetect(String cameraId, String token, EsLivingDetectCallback callback) {
        // Stored statically with a default of "1", so the chosen camera stays in effect for later
        // starts that pass no cameraId.
        EsLivingDetectionManager.cameraID = cameraId;
        startLivingDetect(token, callback);
    }

    public static String cameraID = "1";
    public static String _token;

    /**
     * 启动活体检测
     *
     * @param token 活体检测token
     * @param callback 活体检测结束后会调用该callback接口。
     */
    public void startLivingDetect(String token, EsLivingDetectCallback callback) {
        // An empty or whitespace-only token is rejected through the callback right away, and
        // nothing is launched.
        if (token == null || token.trim().equals("")) {
            callback.onFinish(new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PARAME_ERROR, "传入的token为空", ""));
            return;
        }
        // A second start while a session runs gets ELD_FAILED, and the running session keeps its
        // token and callback.
        if (isRunning){
            callback.onFinish(new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_FAILED, "活体检测正在执行", ""));
            return;
        }
        _token = token;
        //启动活体检测时，同步设置中token,用于标记上传log
        UploadLogSettings.setToken(_token);

        isRunning = true;

        //记录启动活体检测传入的token
        currentToken = token;
        //记录启动活体检测时传入的callback
        currentCallback = callback;

        // The activity gets the internal callback, which later forwards to currentCallback.
        FaceAuthActivity.start(context, currentLivingType, activityCallback);
    }

    /**
     * 完成并中断现在的活体检测
     */
    public boolean stopCurrentLDT() {
        // Returns true only when a session is marked running and the activity instance still
        // exists. In that case it closes the activity and clears isRunning itself.
        if (!isRunning){
            MyLog.error("当前没有执行活体检测");
        }
        else
        {
            if (FaceAuthActivity.activeInstance == null)
            {
                MyLog.error("FaceAuthActivity 实例已被销毁");
            }
            else
            {
                FaceAuthActivity.activeInstance.finish();
                isRunning = false;
                return true;
            }
        }
        return false;
    }

    /**
     * 得到刚刚结束的活体检测的视频文件
     */
    public File getVideoFile(String token){
        // Returns null when no video exists for this token.
        return EsVideoManager.getLDTVideo(context, token);
    }

}
