/*
 * Clips a TextureView to a rounded square with sides equal to its measured width. Corner radius
 * comes from setRadius; half the width gives a circle, and the default 0 gives sharp corners.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 圆形的texture view
 */
public class RoundTextureView extends TextureView {
    private int radius = 0;

    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Height is ignored, so a taller view is clipped to a square at its top.
                Rect rect = new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredWidth());
                outline.setRoundRect(rect, radius);
            }
        });
        setClipToOutline(true);
    }

    /**
     * The outline provider runs again only when invalidated, so call this after setRadius or a
     * size change.
     */
    public void updateOutline() {
        invalidateOutline();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }
}
