/*
 * Builds a horizontal row with one dot per decimal digit of authCode and a separator between
 * neighbouring dots. The first dot starts as the current one. StepStyler fills the package-private
 * colour and size fields before the loop reads them, so that order must be kept. reset advances
 * currentStep and, on the UI thread, animates the next separator and then the next dot.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合动作的步骤条: 每个动作一个圆点, 圆点之间是分隔线
 */
public class StepIndicator extends LinearLayout {
    int visitedBorderDotColor;
    int visitedFillDotColor;
    int nextBorderDotColor;
    int nextFillDotColor;
    int visitedSeparatorColor;
    int nextSeparatorColor;
    int dotRadius;
    int dotBorderSize;
    int separatorHeight;

    private final List<StepDotView> dotViews = new ArrayList<>();
    private final List<StepSeparatorView> separatorViews = new ArrayList<>();
    /**
     * The field is volatile so getCurrentStep called from another thread sees the latest value.
     */
    private volatile int currentStep = 0;

    /**
     * @param authCode 活体检测动作指令, 每一位数字是一个动作
     */
    public StepIndicator(Context context, int authCode) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        StepStyler.applyStyle(this);

        // Each digit is one action. For example 236 gives dots for actions 2, 3 and 6 with two
        // separators between them.
        String types = String.valueOf(authCode);
        for (int i = 0; i < types.length(); i++) {
            if (i > 0) {
                StepSeparatorView separatorView = new StepSeparatorView(context, false,
                        visitedSeparatorColor, nextSeparatorColor,
                        dotRadius * 3, separatorHeight, dotRadius * 2);
                separatorViews.add(separatorView);
                addView(separatorView);
            }
            StepDotView dotView = new StepDotView(context, i == 0,
                    visitedBorderDotColor, visitedFillDotColor,
                    nextBorderDotColor, nextFillDotColor,
                    dotRadius, dotBorderSize, types.charAt(i) - '0');
            dotViews.add(dotView);
            addView(dotView);
        }
    }

    /**
     * 当前进行中的动作序号
     */
    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * 当前动作完成, 步骤条移到下一个动作
     */
    public void reset() {
        // On the last dot, calls do nothing, so extra reset calls after the final action are
        // ignored.
        if (currentStep >= dotViews.size() - 1) {
            return;
        }
        // The step is incremented right away and captured as a final value, so the posted task
        // animates the step this call moved to even if another reset follows.
        final int step = ++currentStep;
        post(new Runnable() {
            @Override
            public void run() {
                // Separator step-1 sits between dots step-1 and step. The dot's animation is
                // passed to the separator's animateIn as its Runnable.
                separatorViews.get(step - 1).animateIn(new Runnable() {
                    @Override
                    public void run() {
                        dotViews.get(step).animateIn(null);
                    }
                });
            }
        });
    }
}
