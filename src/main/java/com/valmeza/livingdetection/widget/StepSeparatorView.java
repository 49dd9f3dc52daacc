package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A separator view which is used to create a step indication with dot view an
 * separator view.
 */
final class StepSeparatorView extends RelativeLayout {

    /**
     * Visited-colour bar stacked over a next-colour bar; only the top one is animated.
     */
    private final View separatorView;

    /**
     *  The goal of this constructor is to create a new separator view
     * given the sizes and colors of the separator and a boolean stating
     * if the separator is shown as visited from the start.
     *
     * @param context a {@link Context} instance.
     * @param visitedSeparator a boolean stating if the separator is shown as visited from the start.
     * @param visitedSeparatorColor visitedSeparatorColor the color used for creating the separator which represents a visited step.
     * @param nextSeparatorColor the color used for creating the separator which does not represents a visited step.
     * @param separatorWidth the width of the separator between two dots.
     * @param separatorHeight the height of the separator between two dots.
     * @param dotHeight the height of the dot which will connect to the separator view, this is required to create a
     *                    proper position of the separator between two dots.
     */
    StepSeparatorView(Context context,
                      boolean visitedSeparator,
                      int visitedSeparatorColor,
                      int nextSeparatorColor,
                      int separatorWidth,
                      int separatorHeight,
                      int dotHeight) {
        super(context);

        RelativeLayout.LayoutParams separatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        setLayoutParams(separatorLayoutParams);

        // Added first so the visited bar added later covers it.
        addView(createSeparator(nextSeparatorColor, separatorWidth, separatorHeight, dotHeight));

        separatorView = createSeparator(visitedSeparatorColor, separatorWidth, separatorHeight, dotHeight);

        // The pivot of the animation is established in 0 so when we animate the X
        // scale we can simulate a progression in width (horizontal) of the separator.

        separatorView.setPivotX(0.f);

        if (!visitedSeparator) {
            // Initially the view is not visible but later it will be animated (X)
            // and made visible.

            separatorView.setScaleX(0);
        }

        addView(separatorView);

        setTag("separatorView");
        separatorView.setTag("separatorViewVisitedStep");
    }

    /**
     * The goal of this method is to create a separator which is going
     * to be used as a dot separator which has different appearance if it
     * connects two visited steps ans if it does not. This can be changed by
     * its color.
     *
     * @param color the color of the separator, can represent a visited or next step.
     * @param width the width of the separator.
     * @param height the height of the separator.
     * @param dotHeight the height of the dot which is used to determine
     *                    the position of the separator view.
     * @return a {@link View} instance which will be placed between two
     * dot views.
     */
    private View createSeparator(int color, int width, int height, int dotHeight) {
        View separator = new View(getContext());
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(width, height);
        // Offset from the top uses the dot height, e.g. dotHeight 24, height 4 -> topMargin 14.
        viewParams.topMargin = (dotHeight + height) / 2;
        separator.setLayoutParams(viewParams);
        GradientDrawable separatorGradient = new GradientDrawable();
        separatorGradient.setShape(GradientDrawable.RECTANGLE);
        separatorGradient.setColor(color);
        separator.setBackground(separatorGradient);
        return separator;
    }

    /**
     * Animates the separator view so it can become visible.
     * @param onAnimationEndRunnable runnable executed when the animation ends.
     */
    void animateIn(Runnable onAnimationEndRunnable) {
        // Only X is scaled. With pivot 0 the bar grows from its left edge to full width.
        separatorView.animate()
                .scaleX(1f)
                .withEndAction(onAnimationEndRunnable);
    }
}
