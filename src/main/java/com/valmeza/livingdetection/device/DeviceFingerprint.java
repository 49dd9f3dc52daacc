/*
 * Builds a 48-byte device fingerprint from the brand, the whitespace-free model and the Android
 * ID: their concatenation is hashed with SHA384 through DigestUtil and prefixed with a fixed
 * 4-byte header. DeviceInfo encodes it as the base of a stored device id.
 */
package com.valmeza.livingdetection.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.NoSuchAlgorithmException;

public class DeviceFingerprint {
    private final static byte  HEADER_BYTES[] = {-123, 121, 97, -16};

	protected static byte[] buildFingerprint(Context context)
	{
		byte[] fingerprint = null;

		try {
			String brand = getBrand();
			String model = getModel();
			String androidId = getAndroidId(context);

			// Plain concatenation, so a null brand or Android ID becomes the text "null", and no
			// separator is placed between the parts.
			String data = brand + model + androidId;

	        byte[] digest = DigestUtil.digest(
	        	DigestUtil.DigestAlgorithm.SHA384.getName(),
        		data.getBytes()
        	);

	        // 4 header bytes followed by the first 44 digest bytes
	        fingerprint = new byte[48];

			System.arraycopy(HEADER_BYTES, 0, fingerprint, 0, 4);
			// A SHA-384 digest is 48 bytes, so its last 4 are dropped to keep the fingerprint at
			// 48.
			System.arraycopy(digest, 0, fingerprint, 4, 44);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return fingerprint;
	}

	protected static String getBrand()
	{
        return Build.BRAND;
    }

    protected static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
			// Removes every whitespace character, for example "Pixel 7 Pro" becomes "Pixel7Pro".
			model = model.trim().replaceAll("\\s*", "");
		} else {
			model = "";
		}
        return model;
    }

	protected static String getAndroidId(Context context)
	{
		String result = null;

		try {
			result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
