/*
 * Paints the whole view in the style's background colour except a transparent centred circle whose
 * diameter is the shorter side.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valmeza.livingdetection.EsLivingDetectionManager;

/**
 * 遮住摄像头区域, 只留出中间透明的圆形预览
 */
public class RoundMaskView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();

    public RoundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Under EVEN_ODD filling, the circle lies inside the rectangle and is covered twice, so it
        // stays unfilled and becomes the hole.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        refreshMask();
    }

    /**
     * 大小或样式变化后重绘遮罩
     */
    public void refreshMask() {
        // The colour is read again from the shared style on each call, so calling this after a
        // style change picks up the new colour.
        maskPaint.setColor(EsLivingDetectionManager.LivingViewStyleInstance().getBackGroundColor());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The path is rebuilt on every draw from the current size, so a resize needs no extra
        // step.
        maskPath.reset();
        maskPath.addRect(0, 0, width, height, Path.Direction.CW);
        maskPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
    }
}
