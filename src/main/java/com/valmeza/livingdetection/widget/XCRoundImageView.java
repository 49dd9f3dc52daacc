/*
 * Clips an ImageView to a circle whose diameter is its measured width, e.g. width 600 gives a 600
 * by 600 square with corner radius 300. Height is ignored, so anything below that square is cut
 * off.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class XCRoundImageView extends ImageView {
    public XCRoundImageView(Context context) {
        this(context, null);
    }

    public XCRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect(0,0,view.getMeasuredWidth(),view.getMeasuredWidth());
                outline.setRoundRect(rect,view.getMeasuredWidth() / 2);
            }
        });
        setClipToOutline(true);
    }

    /**
     * The circle is recomputed only on invalidation, so call this after the view's size changes.
     */
    public void updateOutline() {
        invalidateOutline();
    }
}
