/*
 * Static helpers that supply the device id and a JSON init message built from device data and the
 * strict-mode flag.
 */
package com.valmeza.livingdetection.jni;

import android.content.Context;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.InitMsg;
import com.valmeza.livingdetection.device.DeviceInfo;

/**
 * 工具类
 */

public class JNIUtil {
	public static String getDeviceID(Context context) {
		return DeviceInfo.getOrCreateDeviceId(context);
	}

	public static String getInitMsg(Context context) {
		InitMsg msg = new InitMsg();
		msg.setSdkVersion("1.12.0");
		msg.setOsVersion(DeviceInfo.getOsVersion());
		msg.setDeviceModel(DeviceInfo.getDeviceModel());
		msg.setAppName(DeviceInfo.getAppLabel(context));
		msg.setBundleId(DeviceInfo.getPackageName(context));
		msg.setDeviceId(DeviceInfo.getOrCreateDeviceId(context));
		// Root status goes out as the string "1" or "0", while strict mode is sent as the integer
		// 1 or 0.
		msg.setIsRoot(DeviceInfo.isRooted() ? "1" : "0");
		msg.setUseStrictMode(EsLivingDetectionManager.s_isUseStrictMode ? 1 : 0);
		return msg.toJson();
	}
}
