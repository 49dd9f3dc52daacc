/*
 * Converts a 0 to 255 value to the window's 0.0 to 1.0 brightness fraction for this activity only.
 * For example 255 gives 1.0 and 128 gives about 0.502.
 */
package com.valmeza.livingdetection.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ScreenBrightness {
    /**
     * 设置当前窗口亮度
     * @param brightness 0~255
     */
    public static void setBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness / 255f;
        window.setAttributes(lp);
    }
}
