package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;

import com.valtetro.goodstudent.middle.ui.ExerciseActivity;
import com.valtetro.goodstudent.middle.util.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

    /**
     * The exercise screen's share button, as it calls ShareUtils with the screen as the share callback
     * (its layout comes with the exercise screens): with no WeChat client here, the app says so.
     */
    @Test
    public void sharingSaysThatNoWeChatClientIsHere() throws Exception {
        ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class).get();
        ShareUtils.showShare(ShareUtils.SHARE_TEST, "q0001", "下列各数中，最小的数是", null, null,
                ShareUtils.initImagePath(exercise), exercise, exercise);
        ShadowLooper.idleMainLooper();
        assertEquals("未安装微信或版本过低", ShadowToast.getTextOfLatestToast());
    }
}
