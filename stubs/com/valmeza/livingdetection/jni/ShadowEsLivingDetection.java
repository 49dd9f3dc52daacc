// Stand-in for libEsLivingDetection, the maker's native face liveness engine, which is not available here.
// A Robolectric shadow of jni.EsLivingDetection (registered with shadows= in robolectric.properties) that keeps one
// detection's state and answers from the frames it is given (RGB, 3 bytes a pixel; its light is their mean):
// three usable frames finish an action, action 6 then runs the colour phase, and the last action passes with a
// verifyMsg that carries the token, the living type and a SHA-256 of the counted frames.
package com.valmeza.livingdetection.jni;

import android.content.Context;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.EsVideoManager;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.util.UploadLogSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@Implements(EsLivingDetection.class)
public class ShadowEsLivingDetection {
    private static final String[] PALETTE = {"#FF0000", "#00FF00", "#0000FF"};
    private static final int FRAMES_PER_ACTION = 3;

    private static boolean ready;
    private static int livingType;
    private static int[] actions;
    private static int actionIndex;
    private static int actionFrames;
    private static int countedFrames;
    private static MessageDigest frameDigest;
    private static String verifyMsg;
    private static String[] colours;
    private static int coloursCounted;
    private static boolean tooBright;
    private static boolean failed;
    private static boolean stepDonePending;

    public static synchronized void reset() {
        actions = null;
        verifyMsg = null;
        colours = null;
        failed = false;
    }

    @Implementation
    protected static synchronized void init() {
        ready = true;
    }

    @Implementation
    protected static boolean initBlinkModel() {
        return true;
    }

    @Implementation
    protected static synchronized LDTResult verifyInit(Context context, int livingType, String token, boolean isOpenVideoRecorder) {
        String digits = String.valueOf(livingType);
        if (!ready) {
            return fail(null, "engine not initialised");
        }
        if (livingType <= 0 || digits.indexOf('0') >= 0) {
            return fail(null, "unsupported livingType " + livingType);
        }
        reset();
        ShadowEsLivingDetection.livingType = livingType;
        actions = new int[digits.length()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = digits.charAt(i) - '0';
        }
        actionIndex = 0;
        actionFrames = 0;
        countedFrames = 0;
        stepDonePending = false;
        tooBright = false;
        try {
            frameDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return fail(null, e.getMessage());
        }
        if (EsLivingDetectionManager.s_isDeleteVideoInNextAuth) {
            EsVideoManager.RemoveAllLDTVideo(context);
        }
        return new LDTResult(100, "verifyInit success", JNIUtil.getInitMsg(context));
    }

    @Implementation
    protected static synchronized LDTResult startDetect(Context context, String token, byte[] previewData, int previewWidth, int previewHeight, boolean isColorfulness) {
        if (actions == null) {
            return fail(token, "verifyInit must be called before startDetect");
        }
        if (EsLivingDetectionManager.s_isOpenVideoRecorder) {
            record(context, token, previewData);
        }
        if (failed) {
            return fail(token, "environment too bright");
        }
        if (verifyMsg != null) {
            return passed();
        }
        int light = meanLight(previewData);
        if (colours != null) {
            return colourFrame(light, isColorfulness);
        }
        if (stepDonePending) {
            stepDonePending = false;
            return new LDTResult(-98, "title_7", "");
        }
        if (light < 40) {
            return progress("title_4", 0);
        }
        if (light > 220) {
            return progress("title_5", 0);
        }
        frameDigest.update(previewData);
        countedFrames++;
        actionFrames++;
        int action = actions[actionIndex];
        if (actionFrames < FRAMES_PER_ACTION) {
            return progress(actionTitle(action, actionFrames), 1);
        }
        if (action == 6) {
            List<String> order = new ArrayList<>(Arrays.asList(PALETTE));
            Collections.shuffle(order, new Random(token == null ? 0 : token.hashCode()));
            colours = order.toArray(new String[0]);
            coloursCounted = 0;
            tooBright = false;
            return new LDTResult(-97, "title_20", String.join(",", colours));
        }
        return finishAction(token);
    }

    @Implementation
    protected static synchronized void resetColorDetect(Context context) {
        if (colours == null) {
            return;
        }
        if (coloursCounted == colours.length) {
            finishColourAction();
        } else if (tooBright) {
            colours = null;
            failed = true;
        }
    }

    @Implementation
    protected static synchronized void skipColorfulDetect(Context context) {
        if (failed) {
            failed = false;
            finishColourAction();
        }
    }

    private static LDTResult colourFrame(int light, boolean isColorfulness) {
        if (light > 235) {
            tooBright = true;
            return new LDTResult(-94, "title_15", "");
        }
        if (light < 40) {
            return new LDTResult(-96, "title_4", "");
        }
        if (isColorfulness && coloursCounted < colours.length) {
            coloursCounted++;
        }
        if (coloursCounted == colours.length) {
            return new LDTResult(-95, "color", "");
        }
        return progress("color", 1);
    }

    private static void finishColourAction() {
        colours = null;
        tooBright = false;
        actionIndex++;
        actionFrames = 0;
        if (actionIndex == actions.length) {
            verifyMsg = buildVerifyMsg(EsLivingDetectionManager._token);
        } else {
            stepDonePending = true;
        }
    }

    private static LDTResult finishAction(String token) {
        actionIndex++;
        actionFrames = 0;
        if (actionIndex < actions.length) {
            return new LDTResult(-98, "title_7", "");
        }
        verifyMsg = buildVerifyMsg(token);
        return passed();
    }

    private static String actionTitle(int action, int frame) {
        switch (action) {
            case 1:
            case 7:
                return frame == 1 ? "title_8" : "title_9";
            case 2:
                return "title_10";
            case 3:
            case 8:
                return "title_11";
            case 4:
            case 9:
                return "title_12";
            case 5:
                return "title_13";
            default:
                return frame == 1 ? "title_8" : "title_1";
        }
    }

    private static LDTResult progress(String title, int showFaceOutline) {
        LDTResult result = new LDTResult(1 + 98 * countedFrames / (FRAMES_PER_ACTION * actions.length), title, "");
        result.isShowFaceOutline = showFaceOutline;
        return result;
    }

    private static LDTResult passed() {
        LDTResult result = new LDTResult(100, "title_14", verifyMsg);
        result.isShowFaceOutline = 1;
        return result;
    }

    private static LDTResult fail(String token, String message) {
        UploadLogSettings.getInstance().report(token, "0", message);
        return new LDTResult(0, message, "");
    }

    private static String buildVerifyMsg(String token) {
        StringBuilder hash = new StringBuilder();
        for (byte b : frameDigest.digest()) {
            hash.append(String.format("%02x", b));
        }
        String quotedToken = String.valueOf(token).replace("\\", "\\\\").replace("\"", "\\\"");
        String json = String.format("{\"token\":\"%s\",\"livingType\":%d,\"frames\":\"%s\"}", quotedToken, livingType, hash);
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static int meanLight(byte[] frame) {
        if (frame == null || frame.length == 0) {
            return 0;
        }
        long sum = 0;
        for (byte b : frame) {
            sum += b & 0xff;
        }
        return (int) (sum / frame.length);
    }

    private static void record(Context context, String token, byte[] frame) {
        try (FileOutputStream out = new FileOutputStream(EsVideoManager.getLivingDetectVideoPath(context, token), true)) {
            out.write(frame);
        } catch (IOException e) {
            MyLog.error("video record failed: " + e.getMessage());
        }
    }
}
