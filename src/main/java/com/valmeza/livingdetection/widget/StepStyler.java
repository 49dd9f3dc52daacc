package com.valmeza.livingdetection.widget;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.ifaa.esfaceauth.R;

/**
 * The goal of this class is to set the style values set by user to the step view.
 */
final class StepStyler {

    /**
     * Sets the style values to the given {@link StepIndicator}.
     *
     * @param stepIndicator a {@link StepIndicator} instance which style values will be set.
     */
    static void applyStyle(StepIndicator stepIndicator) {
        // Copies colours from the shared style. Dot and separator sizes come from dimension
        // resources instead. separatorWidth is not set here.
        LivingViewStyle style = EsLivingDetectionManager.LivingViewStyleInstance();

        stepIndicator.visitedBorderDotColor = style.getVisitedStepBorderDotColor();

        stepIndicator.visitedFillDotColor = style.getVisitedStepFillDotColor();

        stepIndicator.nextBorderDotColor = style.getNextStepBorderDotColor();

        stepIndicator.nextFillDotColor = style.getNextStepFillDotColor();

        stepIndicator.visitedSeparatorColor = style.getVisitedStepSeparatorColor();

        stepIndicator.nextSeparatorColor = style.getNextStepSeparatorColor();

        // getDimensionPixelSize rounds to whole pixels, and any non-zero size becomes at least 1
        // px.
        stepIndicator.dotRadius = stepIndicator.getResources().getDimensionPixelSize(R.dimen.def_radius_dot);

        stepIndicator.dotBorderSize =  stepIndicator.getResources().getDimensionPixelSize(R.dimen.def_size_dot_border);

        stepIndicator.separatorHeight =  stepIndicator.getResources().getDimensionPixelSize(R.dimen.def_height_separator);
    }
}
