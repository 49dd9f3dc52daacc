package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.ifaa.esfaceauth.R;

/**
 * A dot view which is used to create a step indication with dot view an
 * separator view.
 */
final class StepDotView extends RelativeLayout {
    /**
     * Layer with the visited colors, stacked above an always-visible layer with the next-step
     * colors.
     */
    private final View dotView;
    /**
     * Field initialisers run before the constructor body, so style is ready when createDotLabel is
     * called there.
     */
    private LivingViewStyle style = EsLivingDetectionManager.LivingViewStyleInstance();
    /**
     * The goal of this constructor is to create a new dot view given
     * the sizes and colors of the dots and a boolean stating if the dot
     * view is shown as a visited step from the start.
     *
     * @param context a {@link Context} instance.
     * @param visitedStep  a boolean stating if the dot view is shown as a visited step from the start.
     * @param visitedBorderDotColor the color used for drawing the border of the dot which represents a visited step.
     * @param visitedFillDotColor the color used for filling the dot which represents a visited step.
     * @param nextBorderDotColor the color used for drawing the border of the dot which does not represents a visited step.
     * @param nextFillDotColor the color used for filling the dot which does not represents a visited step.
     * @param dotRadius the radius used for drawing a dot.
     * @param dotBorderSize the size of the border used for drawing a dot.
     * @param type a integer that represent the type of the detection step
     */
    StepDotView(Context context,
                boolean visitedStep,
                int visitedBorderDotColor,
                int visitedFillDotColor,
                int nextBorderDotColor,
                int nextFillDotColor,
                int dotRadius,
                int dotBorderSize,
                int type) {
        super(context);

        RelativeLayout.LayoutParams dotLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        setLayoutParams(dotLayoutParams);

        // Added first, so it is drawn beneath the visited layer. Both layers carry their own
        // label, placed in the same spot.
        addView(createDotLabel(
                nextBorderDotColor,
                nextFillDotColor,
                dotRadius,
                dotBorderSize,
                type));

        dotView = createDotLabel(
                visitedBorderDotColor,
                visitedFillDotColor,
                dotRadius,
                dotBorderSize,
                type);

        // Scaled to 0 around the default centre pivot, so animateIn grows the dot outward from its
        // middle.
        if (!visitedStep) {
            // Initially the view is not visible but later it will be animated and made visible.

            dotView.setScaleX(0);
            dotView.setScaleY(0);
        }

        addView(dotView);

        setTag("dotView");
        dotView.setTag("dotViewVisitedStep");
    }

    /**
     * The goal of this method is to create a dot view with a shape
     * of a sphere with a border painted with a given color and filled
     * with another given color.
     *
     * @param borderColor the color used for drawing the border of the dot.
     * @param fillColor the color used for filling the dot.
     * @param radius  the radius used for drawing the dot.
     * @param strokeWidth the size of the border used for drawing the dot.
     * @param type the type of the detection step, used for the label text
     * @return a instance of {@link View} with a shape of a sphere.
     */
    private View createDotLabel(int borderColor, int fillColor, int radius, int strokeWidth, int type) {
        // Builds a vertical column: a circle of diameter 2 * radius, then the step label 5 dp
        // below it.
        LinearLayout dotLayout = new LinearLayout (getContext());
        LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dotLayoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dotLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        dotLayout.setLayoutParams(dotLayoutParams);
        dotLayout.setOrientation(LinearLayout.VERTICAL);

        View dot = new View(getContext());
        // Diameter is twice the radius, e.g. radius 12 px -> 24 x 24 px.
        LinearLayout.LayoutParams dotLabelParams = new LinearLayout.LayoutParams(radius * 2, radius * 2);
        dotLabelParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dotLabelParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        dot.setLayoutParams(dotLabelParams);

        GradientDrawable dotGradientDrawable = new GradientDrawable();
        dotGradientDrawable.setShape(GradientDrawable.OVAL);
        dotGradientDrawable.setColor(fillColor);
        dotGradientDrawable.setStroke(strokeWidth, borderColor);

        dot.setBackground(dotGradientDrawable);

        TextView labelText = new TextView(getContext());
        labelText.setTextColor(style.getTextColor());
        // getDimension returns the size already scaled to pixels, which the paint uses directly.
        labelText.getPaint().setTextSize(getResources().getDimension(R.dimen.text_size));
        labelText.getPaint().setFakeBoldText(true);

        LinearLayout.LayoutParams labelCircleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 5 dp in pixels for the current density, e.g. density 2.0 -> 10 px.
        labelCircleParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, getResources().getDisplayMetrics());
        labelCircleParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        labelCircleParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

        // Several type codes share a label: 1 and 7, 3 and 8, 4 and 9. Any other code gets the
        // fixed fallback text.
        switch (type) {
            case 1:
            case 7:
                labelText.setText(getResources().getString(R.string.living_type_distance));
                break;
            case 2:
                labelText.setText(getResources().getString(R.string.living_type_blink));
                break;
            case 3:
            case 8:
                labelText.setText(getResources().getString(R.string.living_type_shake_head));
                break;
            case 4:
            case 9:
                labelText.setText(getResources().getString(R.string.living_type_nod));
                break;
            case 5:
                labelText.setText(getResources().getString(R.string.living_title_open_mouse));
                break;
            case 6:
                labelText.setText(getResources().getString(R.string.living_type_color));
                break;
            default:
                labelText.setText("未定义");
                break;
        }
        labelText.setLayoutParams(labelCircleParams);
        dotLayout.addView(dot);
        dotLayout.addView(labelText);
        return dotLayout;
    }

    /**
     * Animates the dot view so it can become visible.
     * @param onAnimationEndRunnable runnable executed when the animation ends.
     */
    void animateIn(Runnable onAnimationEndRunnable) {
        // Starts on its own without start(). The end action runs only if the animation finishes,
        // not if it is cancelled.
        dotView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .withEndAction(onAnimationEndRunnable);
    }
}
