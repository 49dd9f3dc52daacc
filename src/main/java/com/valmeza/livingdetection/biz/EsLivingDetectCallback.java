/*
 * Single-method listener handed the final EsLivingDetectResult once a detection run ends.
 */
package com.valmeza.livingdetection.biz;

import com.valmeza.livingdetection.bean.EsLivingDetectResult;

/**
 * 活体检测结束的回调
 */
public interface EsLivingDetectCallback {
    void onFinish(EsLivingDetectResult result);
}
