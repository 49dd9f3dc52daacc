/*
 * Exposes living detection to script callers as Weex module methods, turning option objects into
 * manager calls and results into JSON with code, msg and data. verifyInit must run first on the
 * same module instance. It applies optional view styles to the shared style instance, creates the
 * manager this module keeps, and initializes it. startLivingDetect and getLivingDetectVideo answer
 * with ELD_FAILED while no manager exists. Exceptions in verifyInit and getLivingDetectVideo
 * become ELD_EXCEPTION carrying the exception message.
 */
package com.valmeza.livingdetection.uniappmodule;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.util.StringUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

public class EsLivingDetectionModule extends WXModule {
    String TAG = "EsLivingDetectionModule";
    /**
     * Set only by verifyInit and replaced on every call to it; null until then, and reused by the
     * other methods.
     */
    EsLivingDetectionManager manager;

    /**
     * 初始化
     */
    @JSMethod(uiThread = false)
    public void Init() {
        MyLog.info("EsLivingDetectionManager.Init()");
        try {
            EsLivingDetectionManager.Init();
        } catch (Exception e) {
            // Failures are only logged at debug level; the script gets nothing back from this
            // method.
            MyLog.debug(e.getMessage());
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject verifyInit(JSONObject options) {
        MyLog.info("verifyInit options:" + options.toJSONString());
        JSONObject result = new JSONObject();
        try {
            // livingType is the only required key; without it no other option is read or applied.
            if (!options.containsKey("livingType")) {
                result.put("code", EsLivingDetectErrorCode.ELD_PARAME_ERROR.name());
                result.put("msg", "缺少livingType字段数据");
            } else {
                // getIntValue yields 0 when the key is present with a null value.
                int livingType = options.getIntValue("livingType");
                if (options.containsKey("isAutoUploadVerify")) {
                    // This is a global static flag, so it stays in effect for later sessions until
                    // set again.
                    EsLivingDetectionManager.s_isAutoUploadVerifyMsg = options.getBoolean("isAutoUploadVerify");
                }
                // Each style key reaches the shared style instance only when present, so absent
                // keys keep earlier values. These settings stay even if the initialization below
                // fails.
                if (options.containsKey("textColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setTextColor(options.getString("textColor"));
                }
                if (options.containsKey("progressBgColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setProgressBgColor(options.getString("progressBgColor"));
                }
                if (options.containsKey("progressStaGradient")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setProgressStaGradient(options.getString("progressStaGradient"));
                }
                if (options.containsKey("backGroundColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setBackGroundColor(options.getString("backGroundColor"));
                }
                if (options.containsKey("progressEndGradient")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setProgressEndGradient(options.getString("progressEndGradient"));
                }
                // circleBackWidth is read as an Integer, while the other style keys are strings.
                if (options.containsKey("circleBackWidth")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setCircleBackWidth(options.getInteger("circleBackWidth"));
                }
                if (options.containsKey("progressColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setProgressColor(options.getString("progressColor"));
                }
                if (options.containsKey("visitedStepBorderDotColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setVisitedStepBorderDotColor(options.getString("visitedStepBorderDotColor"));
                }
                if (options.containsKey("visitedStepFillDotColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setVisitedStepFillDotColor(options.getString("visitedStepFillDotColor"));
                }
                if (options.containsKey("nextStepBorderDotColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setNextStepBorderDotColor(options.getString("nextStepBorderDotColor"));
                }
                if (options.containsKey("nextStepFillDotColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setNextStepFillDotColor(options.getString("nextStepFillDotColor"));
                }
                if (options.containsKey("visitedStepSeparatorColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setVisitedStepSeparatorColor(options.getString("visitedStepSeparatorColor"));
                }
                if (options.containsKey("nextStepSeparatorColor")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setNextStepSeparatorColor(options.getString("nextStepSeparatorColor"));
                }
                if (options.containsKey("exitIcon")) {
                    EsLivingDetectionManager
                            .LivingViewStyleInstance()
                            .setExitIcon(options.getString("exitIcon"));
                }
                // A context that is not an Activity throws ClassCastException, which the catch
                // below reports as ELD_EXCEPTION. The field is set before its verifyInit runs, so
                // it is non-null even when that init reports failure.
                manager = new EsLivingDetectionManager((Activity) mWXSDKInstance.getContext());

                // getBoolean returns null for an absent key, which leaves the manager's own
                // setting untouched.
                Boolean isUploadLogOnError = options.getBoolean("uploadLogOnError");
                if (isUploadLogOnError != null) {
                    manager.setUploadLogFlag(isUploadLogOnError);
                }

                EsLivingDetectResult esLivingDetectResult;
                // Matching is case-insensitive, and blank or unknown values fall back to CN; e.g.
                // "jp" selects JP while "EN" selects CN.
                if (options.containsKey("language")) {
                    String language = options.getString("language");
                    if (StringUtil.isBlank(language)) {
                        esLivingDetectResult = manager.verifyInit(livingType, EsTitleLanguage.CN);
                    } else {
                        if ("CN".equalsIgnoreCase(language)) {
                            esLivingDetectResult = manager.verifyInit(livingType, EsTitleLanguage.CN);

                        } else if ("JP".equalsIgnoreCase(language)) {
                            esLivingDetectResult = manager.verifyInit(livingType, EsTitleLanguage.JP);

                        } else if ("KR".equalsIgnoreCase(language)) {
                            esLivingDetectResult = manager.verifyInit(livingType, EsTitleLanguage.KR);

                        } else {
                            esLivingDetectResult = manager.verifyInit(livingType, EsTitleLanguage.CN);
                        }
                    }
                } else {
                    // With no language key at all the overload without a language is called,
                    // unlike a blank value, which passes CN explicitly.
                    esLivingDetectResult = manager.verifyInit(livingType);
                }

                // The manager's result is copied field by field, and data is passed through as
                // returned.
                result.put("code", esLivingDetectResult.getCode().toString());
                result.put("msg", esLivingDetectResult.getMsg());
                result.put("data", esLivingDetectResult.getData());
            }
        } catch (Exception e) {
            // Any exception, such as a bad cast or a failing style setter, gives ELD_EXCEPTION
            // with no data field.
            result.put("code", EsLivingDetectErrorCode.ELD_EXCEPTION.name());
            result.put("msg", e.getMessage());
        }
        MyLog.info("verifyInit result: " + result.toJSONString());
        return result;
    }

    /**
     * Runs on the UI thread; the result only reaches the script through the callback.
     */
    @JSMethod(uiThread = true)
    public void startLivingDetect(JSONObject options, final JSCallback callback) {
        MyLog.info("startLivingDetect options: " + options.toJSONString());
        // Final so the anonymous callback below can fill it when detection finishes.
        final JSONObject result = new JSONObject();
        String token = options.getString("token");
        // Only an absent or null token is rejected here; an empty string passes on to the manager.
        if (token == null) {
            result.put("code", EsLivingDetectErrorCode.ELD_PARAME_ERROR.toString());
            result.put("msg", "传入token为空");
            callback.invoke(result);
        } else {
            // The manager stays null until verifyInit reaches its construction on this same module
            // instance.
            if (manager == null) {
                result.put("code", EsLivingDetectErrorCode.ELD_FAILED.toString());
                result.put("msg", "请先执行初始化");
                callback.invoke(result);
            } else {
                // Camera mapping: absent or "FRONT" gives "1", "REAR" gives "0", and any other
                // value also gives "1".
                String cameraID = options.getString("cameraID");
                String cid = "1";
                if (cameraID != null && !cameraID.equals("FRONT")) {
                    if (cameraID.equals("REAR"))
                        cid = "0";
                }
                // onFinish may fire after this method returns; it fills the shared result, adds
                // the token from the detection result, and invokes the script callback.
                manager.startLivingDetect(cid, token, new EsLivingDetectCallback() {
                    @Override
                    public void onFinish(EsLivingDetectResult detectResult) {
                        result.put("code", detectResult.getCode().toString());
                        result.put("msg", detectResult.getMsg());
                        result.put("data", detectResult.getData());
                        result.put("token", detectResult.getToken());
                        MyLog.info("startLivingDetect result: " + result.toJSONString());
                        callback.invoke(result);
                    }
                });
            }
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject getLivingDetectVideo(JSONObject options) {
        JSONObject result = new JSONObject();

        try {
            // Same token and manager checks as startLivingDetect, but the JSON is returned
            // directly instead of through a callback.
            String token = options.getString("token");
            if (token == null) {
                result.put("code", EsLivingDetectErrorCode.ELD_PARAME_ERROR.toString());
                result.put("msg", "传入token为空");
            } else {
                if (manager == null) {
                    result.put("code", EsLivingDetectErrorCode.ELD_FAILED.toString());
                    result.put("msg", "请先执行初始化");
                } else {
                    // A null file is reported as ELD_FAILED; otherwise data holds the file's
                    // absolute path.
                    File videoFile = manager.getVideoFile(token);
                    if (videoFile == null) {
                        result.put("code", EsLivingDetectErrorCode.ELD_FAILED.toString());
                        result.put("msg", "获取失败");
                    } else {
                        result.put("code", EsLivingDetectErrorCode.ELD_SUCCESS.toString());
                        result.put("msg", "获取成功");
                        result.put("data", videoFile.getAbsolutePath());
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // name() here and toString() in the other branches give the same text, because the
            // error-code enum does not override toString.
            result.put("code", EsLivingDetectErrorCode.ELD_EXCEPTION.name());
            result.put("msg", e.getMessage());
        }
        MyLog.info("verifyInit result: " + result.toJSONString());
        return result;
    }
}
