package com.valmeza.livingdetection.util;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.valmeza.livingdetection.device.DeviceInfo;

public class UploadLogSettings {
    private static UploadLogSettings instance = new UploadLogSettings();
    private static Boolean enabled = false;

    private static ReportInfo reportInfo;

    private UploadLogSettings(){}

    byte[] key = "EsLDTLogReportK1".getBytes();
    byte[] iv = "EsLDTLogReportIV".getBytes();

    private static String rdmId;
    public static void setToken(String rdmId) {
        UploadLogSettings.rdmId = rdmId;
    }

    public static UploadLogSettings getInstance(){
        return instance;
    }
    public static void setEnabled(Context context, boolean enable){
        enabled = enable;

        reportInfo = new ReportInfo();
        reportInfo.appName = "EsLivingDetection";
        reportInfo.version = "1.12.0";
        reportInfo.platform = "Android";
        reportInfo.model = Build.MODEL;
        reportInfo.deviceId = DeviceInfo.getOrCreateDeviceId(context);
    }

    public void report(String id, String extra1, String extra2) {
        if(!enabled){
            return;
        }
        if (reportInfo == null) {
            return;
        }
        if (id != null) {
            rdmId = id;
        }
        if (rdmId == null) {
            rdmId = "RDMID";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportInfo.rdmId = rdmId;
                reportInfo.extra1 = extra1;
                reportInfo.extra2 = extra2;
                reportInfo.timestamp = ""+System.currentTimeMillis();
                String js = JSON.toJSONString(reportInfo, new SerializeConfig(true));
                try {
                    byte[] encryptValue = AesCipher.encrypt(key, iv, js.getBytes(), AesCipher.CipherMode.CBC.getTransformation());
                    byte[] decryptValue = AesCipher.decrypt(key, iv, encryptValue, AesCipher.CipherMode.CBC.getTransformation());
                    MyLog.error(new String(decryptValue));
                    String encryptData = Base64.encodeToString(encryptValue, Base64.NO_WRAP);
                    if (encryptData != null) {
                        HTTPClient.post(encryptData);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    reportInfo = null;
                }
            }
        }).start();
    }

    public static class ReportInfo {
        private String appName;      // 应用名称
        private String version;      // 应用版本
        private String platform;     // 平台
        private String model;        // 型号
        private String deviceId;     // 设备号

        private String rdmId;
        private String extra1;
        private String extra2;
        private String timestamp;    // 时间戳
    }
}
