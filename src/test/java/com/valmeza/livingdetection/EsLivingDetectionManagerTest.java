package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EsLivingDetectionManagerTest extends LivingDetectionTestBase {

    @Test
    public void singleActionPassesWithTheServersRecordId() throws Exception {
        EsLivingDetectResult init = manager.verifyInit(2);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, init.getCode());
        manager.startLivingDetect("dG9rZW4x", callback);
        FaceAuthActivity activity = launchStartedScreen();
        EsLivingDetectResult result = feedUntilFinished(activity, 128);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        assertTrue(cloud.verifyMsgs().containsKey(result.getData()));
    }
}
