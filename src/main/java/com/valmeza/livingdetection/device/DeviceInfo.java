/*
 * Static helpers that read app and device details from the Context, Build and the file system.
 * getOrCreateDeviceId returns the id kept in DeviceIdStore and builds a new one from
 * DeviceFingerprint only when none is stored, so later calls see the same value until the app's
 * preferences are cleared.
 */
package com.valmeza.livingdetection.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.valmeza.livingdetection.util.StringUtil;

import java.io.File;

public class DeviceInfo
{
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static synchronized String getAppLabel(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
			return pm.getPackageInfo(packageName, 0).applicationInfo.loadLabel(pm).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

    public static String getOrCreateDeviceId(Context context)
    {
        DeviceIdStore deviceIdStore = new DeviceIdStore(context);
        String deviceId = deviceIdStore.getDeviceId();
        if (StringUtil.isNotBlank(deviceId)) {
            return deviceId;
        } else {
            // 生成设备唯一id
            byte[] fingerprint = DeviceFingerprint.buildFingerprint(context);
            if (fingerprint != null) {
                String fingerprintStr = Base64.encodeToString(fingerprint, Base64.URL_SAFE);
                // 去掉\n
                fingerprintStr = fingerprintStr.replace("\n", "");
                // The 48 fingerprint bytes encode to 64 characters with no padding; the last 10
                // are replaced, giving 54 fingerprint characters plus the string from
                // getRandomString(10), so ids generated at different times differ.
                deviceId = fingerprintStr.substring(0, fingerprintStr.length() - 10) + StringUtil.getRandomString(10);
                deviceIdStore.saveDeviceId(deviceId);
            }
            // If the fingerprint is null, nothing is saved and the blank stored value, possibly
            // null, is returned.
            return deviceId;
        }
    }

    public static boolean isRooted() {
        String[] paths = { "/system/bin/", "/system/xbin/", "/sbin/",
                "/system/sd/xbin/", "/system/bin/failsafe/",
                "/data/local/xbin/", "/data/local/bin/", "/data/local/" };
        boolean root = false;
        for (String path : paths) {
            File f = new File(path + "su");
            if (f.exists()) {
                root = f.exists();
                break;
            }
        }
        return root;
    }

	public static String getDeviceModel() {
		String model = Build.MODEL;
		if (model != null) model = model.trim().replaceAll("\\s*", "");
		else model = "";
		return model;
	}

}
