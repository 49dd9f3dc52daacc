/*
 * Wraps one liveness detection call as a Runnable: the constructor only stores the image bytes,
 * their width and height, the colour flag and the callback, and run passes them to
 * EsLivingDetection.startDetect and hands the returned LDTResult to callback.onStatus on whichever
 * thread ran the task.
 */
package com.valmeza.livingdetection.bean;

import android.content.Context;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.biz.EsLivingDetectProcessCallback;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;

public class ColorDetectTask implements Runnable {

    Context context;
    byte[] imageData;
    boolean nextColor;
    EsLivingDetectProcessCallback callback;
    int mImgWidth, mImgHeight;

    public ColorDetectTask(Context context, byte[] imageData, int imgWidth, int imgHeight, boolean nextColor, EsLivingDetectProcessCallback callback){

        this.context = context;
        this.imageData = imageData;
        this.nextColor = nextColor;
        this.callback = callback;
        this.mImgWidth = imgWidth;
        this.mImgHeight = imgHeight;

    }

    @Override
    public void run() {
        // The token is read from the static field when run executes, not when the task is built.
        LDTResult ldtResult = EsLivingDetection.startDetect(context,
                EsLivingDetectionManager._token,
                imageData,
                mImgWidth,
                mImgHeight,
                nextColor);
        callback.onStatus(ldtResult);
    }
}
