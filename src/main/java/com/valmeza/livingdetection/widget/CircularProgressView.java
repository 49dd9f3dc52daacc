/*
 * Draws a circular track plus a gradient arc starting at 12 o'clock whose sweep is the current
 * progress percent. setProgress animates from the progress last shown to the new target and
 * redraws each animation frame. Stroke width and colours come from the shared style, read once
 * when the view is built. The gradient is rebuilt whenever the view's size changes.
 */
package com.valmeza.livingdetection.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.LivingViewStyle;

/**
 * 预览框外的圆形进度条
 */
public class CircularProgressView extends View {
    private final LivingViewStyle style = EsLivingDetectionManager.LivingViewStyleInstance();
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private int progress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The style's width is in dp, and applyDimension turns it into pixels for this display.
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                style.getCircleBackWidth(), getResources().getDisplayMetrics());
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(strokeWidth);
        backPaint.setColor(style.getProgressBgColor());
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting by half the stroke keeps the thick line inside the bounds. The circle fits a
        // square of side min(w,h) anchored at the top-left corner.
        float inset = backPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, Math.min(w, h) - inset, Math.min(w, h) - inset);
        // The gradient runs diagonally from the top-left to the bottom-right corner and clamps
        // beyond them.
        progressPaint.setShader(new LinearGradient(0, 0, w, h,
                style.getProgressStaGradient(), style.getProgressEndGradient(), Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // A start of -90 degrees is 12 o'clock. A progress of 50 gives a 180-degree sweep,
        // reaching the bottom.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, progressPaint);
    }

    /**
     * @param progress   进度百分比
     * @param durationMs 动画时长
     */
    public void setProgress(int progress, int durationMs) {
        // The running animation is cancelled so two animators don't both write progress. The new
        // one starts from wherever the old one stopped.
        if (animator != null) {
            animator.cancel();
        }
        // Targets above 100 are capped at 100, so the arc never sweeps more than a full turn past
        // the start.
        animator = ValueAnimator.ofInt(this.progress, Math.min(progress, 100));
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Storing each animated value and invalidating makes onDraw repaint the arc at
                // that percentage.
                CircularProgressView.this.progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
