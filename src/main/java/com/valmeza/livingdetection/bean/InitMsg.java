/*
 * Collects device and app details through setters and serialises them with toJson into a JSON
 * string with a fixed key order. Nothing is validated, so values go out exactly as they were set.
 */
package com.valmeza.livingdetection.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * verifyInit 返回的初始化信息
 */
public class InitMsg {
    private String sdkVersion;
    private String osVersion;
    private String deviceModel;
    private String appName;
    private String bundleId;
    private String deviceId;
    private String isRoot;
    private int useStrictMode;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsRoot(String isRoot) {
        this.isRoot = isRoot;
    }

    public void setUseStrictMode(int useStrictMode) {
        this.useStrictMode = useStrictMode;
    }

    public String toJson() {
        // Passing true makes fastjson back the object with an ordered map, so keys come out in the
        // order they are put.
        JSONObject json = new JSONObject(true);
        json.put("sdkVersion", sdkVersion);
        json.put("osVersion", osVersion);
        json.put("deviceModel", deviceModel);
        json.put("appName", appName);
        json.put("bundleId", bundleId);
        json.put("deviceId", deviceId);
        // isRoot is a string, not a boolean. It is serialised as whatever text was set.
        json.put("isRoot", isRoot);
        // useStrictMode is a primitive, so it is always written and reads 0 when never set. By
        // fastjson's default, string fields left null are omitted from the output.
        json.put("useStrictMode", useStrictMode);
        return json.toJSONString();
    }
}
