/*
 * Single-method listener handed the engine's LDTResult for each processed frame while detection
 * runs.
 */
package com.valmeza.livingdetection.biz;

import com.valmeza.livingdetection.jni.LDTResult;

/**
 * 活体检测过程中每一帧的检测结果回调
 */
public interface EsLivingDetectProcessCallback {
    void onStatus(LDTResult result);
}
