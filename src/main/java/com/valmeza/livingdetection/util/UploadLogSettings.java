/*
 * Sends encrypted usage reports. setEnabled turns reporting on or off and fills a shared
 * ReportInfo with app and device fields. Each report call then fills the per-event fields on a new
 * thread, serializes them to JSON, encrypts the JSON with AES-CBC, Base64-encodes the result and
 * posts it through HTTPClient. A report is dropped unless setEnabled has run with enable set to
 * true.
 */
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

    /**
     * The key and the IV must each stay 16 bytes for AES-CBC; getBytes uses the platform default
     * charset.
     */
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
        // A non-null id replaces the stored rdmId for later calls as well; if no id was ever
        // given, the placeholder RDMID is sent.
        if (id != null) {
            rdmId = id;
        }
        if (rdmId == null) {
            rdmId = "RDMID";
        }
        // These locals capture the current ReportInfo and id, so a later setEnabled or setToken
        // does not change what this thread sends.
        final ReportInfo info = reportInfo;
        final String reportRdmId = rdmId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json;
                // Every report thread shares one ReportInfo, so filling and serializing it under
                // its lock keeps one report's fields from mixing with another's.
                synchronized (info) {
                    info.rdmId = reportRdmId;
                    info.extra1 = extra1;
                    info.extra2 = extra2;
                    info.timestamp = ""+System.currentTimeMillis();
                    // Field-based serialization is needed because ReportInfo has only private
                    // fields and no getters.
                    json = JSON.toJSONString(info, new SerializeConfig(true));
                }
                try {
                    byte[] encryptValue = AesCipher.encrypt(key, iv, json.getBytes(), AesCipher.CipherMode.CBC.getTransformation());
                    byte[] decryptValue = AesCipher.decrypt(key, iv, encryptValue, AesCipher.CipherMode.CBC.getTransformation());
                    MyLog.error(new String(decryptValue));
                    // NO_WRAP keeps the Base64 text on one line for the form field.
                    String encryptData = Base64.encodeToString(encryptValue, Base64.NO_WRAP);
                    if (encryptData != null) {
                        HTTPClient.post(encryptData);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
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
