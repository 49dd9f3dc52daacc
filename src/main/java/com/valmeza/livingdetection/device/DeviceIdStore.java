/*
 * Persists the generated device id in a private SharedPreferences file named after this class's
 * package, under one fixed key.
 */
package com.valmeza.livingdetection.device;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceIdStore
{

	private SharedPreferences prefs;
	private String deviceIdKey = "ESAND_KEY_DEVICE_ID";

	private String packageName = DeviceIdStore.class.getPackage().getName();

	DeviceIdStore(Context context)
	{
		prefs = context.getSharedPreferences(packageName,
			Context.MODE_PRIVATE);
	}

	boolean put(String key, String value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns false if the write fails, which saveDeviceId
		// passes back.
		return editor.commit();
	}

	String getDeviceId()
	{
		return prefs.getString(deviceIdKey, null);
	}

	boolean saveDeviceId(String deviceId)
	{
		return put(deviceIdKey, deviceId);
	}

}
