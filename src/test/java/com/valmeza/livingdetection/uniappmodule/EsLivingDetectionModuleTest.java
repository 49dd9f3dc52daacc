/*
 * Runs detection through the uni-app module, which takes JSON options and gives answers as JSON
 * whose code is the error code's name. A full run gives the cloud record id and a video path that
 * can be looked up by token. Missing livingType, missing token, or a start before verifyInit are
 * refused. Style colours from verifyInit reach the screen, and a colour value that cannot be
 * parsed leaves its default in place. The module reuses the base class's fake cloud, camera and
 * frame feeding, but answers arrive in its own list.
 */
package com.valmeza.livingdetection.uniappmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ifaa.esfaceauth.R;
import com.taobao.weex.WXSDKInstance;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.LivingDetectionTestBase;
import com.valmeza.livingdetection.activity.FaceAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EsLivingDetectionModuleTest extends LivingDetectionTestBase {
    private EsLivingDetectionModule module;
    /**
     * Module answers in the order they arrive, kept apart from the base class's results list.
     */
    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();

    @Before
    public void loadModule() {
        module = new EsLivingDetectionModule();
        // The module needs a WXSDKInstance; a blank set-up Activity serves as its host.
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        module.Init();
    }

    private void start(String options) {
        // Each answer is cast to JSONObject as it arrives.
        module.startLivingDetect(JSONObject.parseObject(options), data -> answers.add((JSONObject) data));
    }

    @Test
    public void detectionThroughTheModuleHandsBackTheRecordAndTheVideo() throws Exception {
        EsLivingDetectionManager.s_isOpenVideoRecorder = true;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        assertEquals("ELD_SUCCESS", module.verifyInit(JSONObject.parseObject("{\"livingType\":2}")).getString("code"));
        start("{\"token\":\"dG9rZW42\",\"cameraID\":\"FRONT\"}");
        FaceAuthActivity activity = launchStartedScreen();
        // feed's own stop check watches results, so this loop checks the module's answers after
        // each single-frame call.
        for (int i = 0; i < 400 && answers.isEmpty(); i++) {
            feed(activity, 128, 1);
        }
        JSONObject answer = answers.get(0);
        assertEquals("ELD_SUCCESS", answer.getString("code"));
        // As with the manager, the data is the record id stored by the fake cloud.
        assertTrue(cloud.verifyMsgs().containsKey(answer.getString("data")));

        JSONObject video = module.getLivingDetectVideo(JSONObject.parseObject("{\"token\":\"dG9rZW42\"}"));
        assertEquals("ELD_SUCCESS", video.getString("code"));
        assertTrue(new File(video.getString("data")).length() > 0);
        // A token with no recording gives ELD_FAILED rather than a path.
        JSONObject none = module.getLivingDetectVideo(JSONObject.parseObject("{\"token\":\"bm9uZQ==\"}"));
        assertEquals("ELD_FAILED", none.getString("code"));
    }

    @Test
    public void missingLivingTypeTokenOrVerifyInitAreRefused() {
        // A token without any earlier verifyInit fails with ELD_FAILED.
        start("{\"token\":\"dG9rZW42\"}");
        assertEquals("ELD_FAILED", answers.get(0).getString("code"));
        assertEquals("ELD_PARAME_ERROR", module.verifyInit(new JSONObject()).getString("code"));
        // A missing token is reported as a parameter error, not ELD_FAILED, even though no
        // verifyInit has succeeded.
        start("{\"cameraID\":\"FRONT\"}");
        assertEquals("ELD_PARAME_ERROR", answers.get(1).getString("code"));
    }

    @Test
    public void styleOptionsReachTheScreenAndAnIllegalColourIsIgnored() {
        // "grey" is not a hex colour; "#fff" is the short three-digit form, and it is not asserted
        // below.
        JSONObject init = module.verifyInit(JSONObject.parseObject("{\"livingType\":23,\"textColor\":\"#123456\","
                + "\"backGroundColor\":\"#abcdef\",\"visitedStepFillDotColor\":\"#00ff00\",\"progressBgColor\":\"grey\","
                + "\"progressColor\":\"#fff\"}"));
        assertEquals("ELD_SUCCESS", init.getString("code"));
        start("{\"token\":\"dG9rZW42\"}");
        FaceAuthActivity activity = launchStartedScreen();
        // Six-digit colours are applied fully opaque.
        assertEquals(0xFF123456, ((TextView) activity.findViewById(R.id.tv_face_status)).getCurrentTextColor());
        assertEquals(0xFFABCDEF, ((ColorDrawable) activity.findViewById(R.id.linearLayout).getBackground()).getColor());
        ViewGroup steps = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.LivingNavigationBar)).getChildAt(0);
        // The second child of the first step holds the dot; its first child's GradientDrawable
        // fill carries visitedStepFillDotColor.
        ViewGroup firstDot = (ViewGroup) ((ViewGroup) steps.getChildAt(0)).getChildAt(1);
        GradientDrawable fill = (GradientDrawable) firstDot.getChildAt(0).getBackground();
        assertEquals(0xFF00FF00, fill.getColor().getDefaultColor());
        // The unparsable "grey" leaves the style at 0xFFDDDDDD.
        assertEquals(0xFFDDDDDD, EsLivingDetectionManager.LivingViewStyleInstance().getProgressBgColor());
    }
}
