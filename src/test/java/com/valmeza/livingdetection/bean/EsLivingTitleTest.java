/*
 * Checks that engine title codes given as numeric strings map to prompt enums, with NONE for a
 * code that has no prompt, and to English strings.
 */
package com.valmeza.livingdetection.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EsLivingTitleTest {

    @Test
    public void engineTitlesMapToPromptsAndStrings() {
        assertEquals(EsLivingTitle.LivingTitleEnum.NOD, EsLivingTitle.transEnum("12"));
        assertEquals(EsLivingTitle.LivingTitleEnum.ENV_LIGHT, EsLivingTitle.transEnum("15"));
        // Code 14 has no prompt of its own.
        assertEquals(EsLivingTitle.LivingTitleEnum.NONE, EsLivingTitle.transEnum("14"));

        assertEquals("Please find more light", EsLivingTitle.getTitleWithTitleEnum(RuntimeEnvironment.getApplication(), "4"));
        assertEquals("Detection error", EsLivingTitle.getTitleWithTitleEnum(RuntimeEnvironment.getApplication(), "16"));
    }
}
