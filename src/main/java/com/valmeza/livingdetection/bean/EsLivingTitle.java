/*
 * Translates numeric status codes, passed as strings, into either a LivingTitleEnum value or a
 * localized prompt text. Both methods use the same code values, so "10" gives BLINK from transEnum
 * and the blink prompt from getTitleWithTitleEnum. getTitleWithTitleEnum covers more codes than
 * transEnum, which maps only the codes that have an enum counterpart.
 */
package com.valmeza.livingdetection.bean;

import android.content.Context;

import com.ifaa.esfaceauth.R;

public class EsLivingTitle {

    /**
     * GOOD has no code in transEnum, so that method never returns it.
     */
    public enum LivingTitleEnum{
        NONE,
        BLINK,
        CLOSE_SCREEN,
        FARAWAY_SCREEN,
        GOOD,
        MUCH_FACE,
        NOD,
        OPEN_MOUSE,
        SHAKE_HEAD,
        STAY,
        ENV_LIGHT
    }

    /**
     * Unlisted codes such as "0", "2" or "14" fall through to NONE, as does any non-numeric text;
     * a null argument throws NullPointerException from the string switch.
     */
    public static LivingTitleEnum transEnum(String titleEnum){

        LivingTitleEnum ltEnum = LivingTitleEnum.NONE;
        // Matching is exact string equality, so " 10" or "010" does not match "10" and gives NONE.
        switch (titleEnum) {
            case "1":
                ltEnum = LivingTitleEnum.STAY;
                break;
            case "3":
                ltEnum =  LivingTitleEnum.MUCH_FACE;
                break;
            case "8":
                ltEnum = LivingTitleEnum.CLOSE_SCREEN;
                break;
            case "9":
                ltEnum = LivingTitleEnum.FARAWAY_SCREEN;
                break;
            case "10":
                ltEnum = LivingTitleEnum.BLINK;
                break;
            case "11":
                ltEnum = LivingTitleEnum.SHAKE_HEAD;
                break;
            case "12":
                ltEnum = LivingTitleEnum.NOD;
                break;
            case "13":
                ltEnum = LivingTitleEnum.OPEN_MOUSE;
                break;
            case "15":
                ltEnum = LivingTitleEnum.ENV_LIGHT;
                break;
        }
        return ltEnum;

    }

    /**
     * Looks the text up through the context's resources on each call, so the result follows the
     * current configuration's language. Codes "0" to "21" are handled except "16", which, like any
     * other unknown value, gives the living_title_error text; a null code throws
     * NullPointerException.
     */
    public static String getTitleWithTitleEnum(Context context,String titleEnum) {

        // The empty initial value is never returned, because every path including default assigns
        // a resource string.
        String title = "";
        switch (titleEnum) {
            case "0":
                // Each branch calls getResources().getString, which throws
                // Resources.NotFoundException if the string id is absent from the packaged
                // resources.
                title = context.getResources().getString(R.string.living_title_initializing);
                break;
            case "1":
                title = context.getResources().getString(R.string.living_title_stay);
                break;
            case "2":
                title = context.getResources().getString(R.string.living_title_no_face);
                break;
            case "3":
                title = context.getResources().getString(R.string.living_title_much_face);
                break;
            case "4":
                title = context.getResources().getString(R.string.living_title_more_light);
                break;
            case "5":
                title = context.getResources().getString(R.string.living_title_less_light);
                break;
            case "6":
                title = context.getResources().getString(R.string.living_title_face_screen);
                break;
            case "7":
                title = context.getResources().getString(R.string.living_title_detecting);
                break;
            case "8":
                title = context.getResources().getString(R.string.living_title_close_screen);
                break;
            case "9":
                title = context.getResources().getString(R.string.living_title_faraway_screen);
                break;
            case "10":
                title = context.getResources().getString(R.string.living_title_blink);
                break;
            case "11":
                title = context.getResources().getString(R.string.living_title_shake_head);
                break;
            case "12":
                title = context.getResources().getString(R.string.living_title_nod);
                break;
            case "13":
                title = context.getResources().getString(R.string.living_title_open_mouse);
                break;
            case "14":
                title = context.getResources().getString(R.string.living_title_living_success);
                break;
            case "15":
                title = context.getResources().getString(R.string.living_title_envir_too_bright);
                break;
            case "17":
                title = context.getResources().getString(R.string.living_title_close_mouse);
                break;
            case "18":
                title = context.getResources().getString(R.string.living_title_open_eye);
                break;
            case "19":
                title = context.getResources().getString(R.string.living_title_move_to_center);
                break;
            case "20":
                title = context.getResources().getString(R.string.living_title_colorful_detecting);
                break;
            case "21":
                title = context.getResources().getString(R.string.living_title_before_colorful_detecting);
                break;
            default:
                title = context.getResources().getString(R.string.living_title_error);

        }
        return title;
    }
}
