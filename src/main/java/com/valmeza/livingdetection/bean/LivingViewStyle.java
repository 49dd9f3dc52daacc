/*
 * Holds the colours, stroke width and exit icon used to style the liveness view, shared through
 * one lazily created instance. Callers chain the setters on Instance() and read values back
 * through the getters; colour setters accept only "#RRGGBB" strings and silently keep the previous
 * value otherwise. Colours are stored as packed ARGB ints from Color.parseColor, so every stored
 * colour is fully opaque.
 */
package com.valmeza.livingdetection.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.util.regex.Pattern;

public class LivingViewStyle {
    private static LivingViewStyle instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so style
     * changes persist for the life of the process.
     */
    public static LivingViewStyle Instance() {
        if (instance == null) {
            instance = new LivingViewStyle();
        }

        return instance;
    }

    /**
     * Each default goes through Color.parseColor, giving the same opaque ARGB form that the
     * setters store.
     */
    int progressStaGradient = Color.parseColor("#1781b5");
    int progressEndGradient = Color.parseColor("#66a9c9");
    int progressBgColor = Color.parseColor("#DDDDDD");

    int backGroundColor = Color.parseColor("#FFFFFF");
    int textColor = Color.parseColor("#222222");
    int progressColor = Color.parseColor("#0000FF");

    int statusBarColor = Color.parseColor("#ffffff");

    int visitedStepBorderDotColor = Color.parseColor("#3CB371");
    int visitedStepFillDotColor = Color.parseColor("#3CB371");
    int nextStepBorderDotColor = Color.parseColor("#eeeeee");
    int nextStepFillDotColor = Color.parseColor("#dddddd");
    int visitedStepSeparatorColor = Color.parseColor("#eeeeee");
    int nextStepSeparatorColor = Color.parseColor("#eeeeee");

    /**
     * Used as given; setCircleBackWidth does not check the range, so zero or negative values are
     * stored too.
     */
    int circleBackWidth = 5;

    /**
     * Two independent exit icon sources: a decoded bitmap, null until set, and a resource id, -1
     * until set. Setting one does not clear the other.
     */
    Bitmap exitIcon = null;
    int exitIconId = -1;

    public int getVisitedStepBorderDotColor() {
        return this.visitedStepBorderDotColor;
    }

    public int getVisitedStepFillDotColor() {
        return this.visitedStepFillDotColor;
    }

    public int getNextStepBorderDotColor() {
        return this.nextStepBorderDotColor;
    }

    public int getNextStepFillDotColor() {
        return this.nextStepFillDotColor;
    }

    public int getVisitedStepSeparatorColor() {
        return this.visitedStepSeparatorColor;
    }

    public int getNextStepSeparatorColor() {
        return this.nextStepSeparatorColor;
    }

    public int getCircleBackWidth() {
        return this.circleBackWidth;
    }

    public int getProgressBgColor() {
        return this.progressBgColor;
    }

    public int getProgressStaGradient() {
        return this.progressStaGradient;
    }

    public int getProgressEndGradient() {
        return this.progressEndGradient;
    }

    public int getBackGroundColor() {
        return this.backGroundColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getProgressColor() {
        return this.progressColor;
    }

    public Bitmap getExitIcon() {
        return this.exitIcon;
    }

    public int getExitIconID() {
        return this.exitIconId;
    }

    /**
     * Example: "#66A9C9" is stored as opaque 0xFF66A9C9, while "#FFF", "66a9c9" or an eight-digit
     * "#AARRGGBB" value is ignored, and the method still returns this for chaining.
     */
    public LivingViewStyle setProgressEndGradient(String color) {

        if (checkColorLegal(color)) {
            progressEndGradient = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setProgressStaGradient(String color) {

        if (checkColorLegal(color)) {
            progressStaGradient = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setProgressBgColor(String color) {

        if (checkColorLegal(color)) {
            progressBgColor = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setBackGroundColor(String color) {

        if (checkColorLegal(color)) {
            backGroundColor = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setTextColor(String color) {


        if (checkColorLegal(color)) {
            textColor = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setProgressColor(String color) {

        if (checkColorLegal(color)) {
            progressColor = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setCircleBackWidth(int width) {

        circleBackWidth = width;

        return this;
    }

    public LivingViewStyle setExitIcon(String iconBase64String) {

        // Base64.decode throws IllegalArgumentException for malformed input, and
        // BitmapFactory.decodeByteArray returns null when the bytes are not an image, which stores
        // null as the icon.
        byte[] decoderByte = Base64.decode(iconBase64String, Base64.DEFAULT);
        exitIcon = BitmapFactory.decodeByteArray(decoderByte, 0, decoderByte.length);

        return this;
    }

    public LivingViewStyle setExitIcon(int iconID) {

        // Stores the id without checking that it refers to a drawable.
        exitIconId = iconID;

        return this;
    }

    public LivingViewStyle setNextStepBorderDotColor(String color) {

        if (checkColorLegal(color)) {
            nextStepBorderDotColor = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setVisitedStepFillDotColor(String color) {

        if (checkColorLegal(color)) {
            visitedStepFillDotColor = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setVisitedStepBorderDotColor(String color) {

        if (checkColorLegal(color)) {
            visitedStepBorderDotColor = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setNextStepFillDotColor(String color) {

        if (checkColorLegal(color)) {
            nextStepFillDotColor = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setVisitedStepSeparatorColor(String color) {

        if (checkColorLegal(color)) {
            visitedStepSeparatorColor = Color.parseColor(color);
        }

        return this;
    }

    public LivingViewStyle setNextStepSeparatorColor(String color) {

        if (checkColorLegal(color)) {
            nextStepSeparatorColor = Color.parseColor(color);
        }

        return this;
    }

    /**
     * Requires the whole string to be a hash followed by exactly six hex digits in either case, a
     * form Color.parseColor accepts, so the guarded parseColor calls do not throw
     * IllegalArgumentException.
     */
    private boolean checkColorLegal(String color){

        return Pattern.matches("^#([0-9a-fA-F]{6})$", color);

    }


}
