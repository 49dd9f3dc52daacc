/*
 * Carries one detection outcome. Code, message and data are set together through initWithCode,
 * which the three-argument constructor also uses. The token and recorded video are set separately,
 * and setData can replace the data afterwards.
 */
package com.valmeza.livingdetection.bean;

import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;

import java.io.File;

public class EsLivingDetectResult {

    private EsLivingDetectErrorCode code;
    private String msg;
    private String data;
    private String token;
    private File video;

    public EsLivingDetectResult() {
    }

    public EsLivingDetectResult(EsLivingDetectErrorCode code, String msg, String data) {
        initWithCode(code, msg, data);
    }

    /**
     * This overwrites all three fields at once and leaves the token and video untouched, so it can
     * relabel a result that already has them.
     */
    public void initWithCode(EsLivingDetectErrorCode code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public EsLivingDetectErrorCode getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public File getVideo() {
        return video;
    }

    public void setVideo(File video) {
        this.video = video;
    }
}
