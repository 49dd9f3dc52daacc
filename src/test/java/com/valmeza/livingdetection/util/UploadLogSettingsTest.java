/*
 * Checks that a failing verifyInit reaches the cloud as a log report only while the upload-log
 * flag is on. Each report must be Base64 text of an AES-CBC ciphertext that decrypts, with the
 * UploadLogSettings key and IV, to JSON holding the error.
 */
package com.valmeza.livingdetection.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.LivingDetectionTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadLogSettingsTest extends LivingDetectionTestBase {

    @Test
    public void failuresAreReportedEncryptedOnlyWithTheFlagOn() throws Exception {
        manager.setUploadLogFlag(false);
        manager.verifyInit(20);
        // With the flag off nothing should arrive, and the half-second wait gives an upload
        // running off the test thread time to land before the empty list is checked.
        Thread.sleep(500);
        assertTrue(cloud.reports().isEmpty());

        manager.setUploadLogFlag(true);
        manager.verifyInit(20);
        JSONObject report = waitForReport(0);
        assertEquals("0", report.getString("extra1"));
        assertEquals("unsupported livingType 20", report.getString("extra2"));

        Thread.sleep(200);
        manager.verifyInit(30);
        assertEquals("unsupported livingType 30", waitForReport(1).getString("extra2"));
    }

    private JSONObject waitForReport(int index) throws Exception {
        // Polls every 50 ms until a report exists at this index, giving up after 100 tries (about
        // 5 s); if none came, get(index) below then throws.
        for (int i = 0; i < 100 && cloud.reports().size() <= index; i++) {
            Thread.sleep(50);
        }
        UploadLogSettings settings = UploadLogSettings.getInstance();
        byte[] encrypted = Base64.decode(cloud.reports().get(index), Base64.NO_WRAP);
        return JSONObject.parseObject(new String(AesCipher.decrypt(settings.key, settings.iv,
                encrypted, AesCipher.CipherMode.CBC.getTransformation())));
    }
}
