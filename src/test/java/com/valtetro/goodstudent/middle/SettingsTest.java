/*
 * Drives the settings screen and the screens it opens under Robolectric, checking what each click
 * stores, shows and sends. Each test builds SetActivity or InfoActivity through setup(), clicks
 * views by id, and reads the outcome from shared preferences, from the latest toast, or from the
 * feedback that the server reached through AppTest's server() has taken in. A click never brings
 * up the next screen by itself. open() takes the Intent that Robolectric captured from the parent
 * and builds the child from it, so each open() call must follow the click that started that
 * screen. Toasts are read only after the main looper has been idled, which assertToast does.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valtetro.goodstudent.middle.ui.AboutUsActivity;
import com.valtetro.goodstudent.middle.ui.HelpActivity;
import com.valtetro.goodstudent.middle.ui.InfoActivity;
import com.valtetro.goodstudent.middle.ui.ProblemTickAcitivity;
import com.valtetro.goodstudent.middle.ui.ServerAgressActivity;
import com.valtetro.goodstudent.middle.ui.SetActivity;
import com.valtetro.goodstudent.middle.util.DownImageUtil;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.AccountApi;

public class SettingsTest extends AppTest {

    /**
     * A fresh directory for each test, deleted afterwards, so the cache-clearing check starts from
     * exactly the two entries it plants.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSwitchesAreStoredAndTheImageCacheIsCleared() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Robolectric gives each test empty shared preferences, so the switch starts off before
        // any click.
        assertEquals(R.drawable.btn_setting_off, image(set, R.id.imageView_info_voice));
        set.findViewById(R.id.imageView_info_voice).performClick();
        set.findViewById(R.id.imageView_video_wifi).performClick();
        // The default of false means this passes only if the click actually wrote true under the
        // key.
        assertTrue(PreferenceUtils.getPrefBoolean(set, "voice_remind", false));
        assertTrue(PreferenceUtils.getPrefBoolean(set, "video_wifi_use", false));

        // A second screen shows the wifi switch on without being clicked, which proves the state
        // came back from preferences and not from the first screen's views.
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(R.drawable.btn_setting_on, image(again, R.id.imageView_video_wifi));
        again.findViewById(R.id.imageView_video_wifi).performClick();
        // The default is true here, so a missing key would fail; the click must have written
        // false.
        assertFalse(PreferenceUtils.getPrefBoolean(again, "video_wifi_use", true));
        assertEquals(R.drawable.btn_setting_off, image(again, R.id.imageView_video_wifi));

        // the downloaded question images live in DownImageUtil.SDPATH: here a folder of this machine
        String sdPath = DownImageUtil.SDPATH;
        // SDPATH is static and shared with the app code, so the finally block restores it. Without
        // that, later tests in the same JVM would point at this temporary folder after it has been
        // deleted.
        try {
            DownImageUtil.SDPATH = folder.getRoot().getPath() + "/";
            // A file and a subfolder are both planted, so clearing must remove directories as well
            // as files; the exists() checks make sure the setup itself worked.
            assertTrue(folder.newFile("stem.png").exists() && folder.newFolder("html").exists());
            again.findViewById(R.id.relativeLayout_set_clear).performClick();
            // Runs whatever the click queued on the main thread, such as the toast, before the
            // toast is read.
            ShadowLooper.idleMainLooper();
            assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
            // The root folder itself remains; only its contents must be gone.
            assertEquals(0, folder.getRoot().list().length);
        } finally {
            DownImageUtil.SDPATH = sdPath;
        }
    }

    @Test
    public void feedbackIsCheckedThenStored() throws Exception {
        // The userName stored with the feedback below must equal this login.
        login("13800000001", "123456");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.relativeLayout_set_problem).performClick();
        ProblemTickAcitivity problem = open(set, ProblemTickAcitivity.class);
        View submit = problem.findViewById(R.id.imageView_problem_submit);

        submit.performClick();
        assertToast("反馈的内容不能为空");
        type(problem, R.id.editText_problem_tick, "视频播放时没有声音");
        submit.performClick();
        assertToast("请输入邮箱地址");
        type(problem, R.id.editText_problem_email, "ming@example");
        submit.performClick();
        assertToast("请输入正确格式的邮箱");
        // None of the three rejected submits reached the server.
        assertTrue(accounts().feedback().isEmpty());

        type(problem, R.id.editText_problem_email, "ming@example.com");
        submit.performClick();
        // Submitting is not immediate. The screen finishing itself marks success, so the test
        // waits for that before reading the toast and the server.
        waitFor(problem::isFinishing);
        assertEquals("提交成功，谢谢反馈", ShadowToast.getTextOfLatestToast());
        List<JsonObject> feedback = accounts().feedback();
        assertEquals(1, feedback.size());
        assertEquals("视频播放时没有声音", feedback.get(0).get("feedbackContent").getAsString());
        assertEquals("ming@example.com", feedback.get(0).get("email").getAsString());
        assertEquals("13800000001", feedback.get(0).get("userName").getAsString());
    }

    @Test
    public void helpAboutAndTheServiceAgreementOpen() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.relativeLayout_set_help).performClick();
        assertEquals("帮助", text(open(set, HelpActivity.class), R.id.activity_title));

        set.findViewById(R.id.relativeLayout_set_about).performClick();
        AboutUsActivity about = open(set, AboutUsActivity.class);
        // The about screen shows its version text, and tapping the version row answers with the
        // already-latest toast.
        assertEquals(View.VISIBLE, about.findViewById(R.id.textView_about_versions).getVisibility());
        about.findViewById(R.id.relativeLayout_about_versions).performClick();
        assertToast("已是最新版本");
        about.findViewById(R.id.relativeLayout_about_server).performClick();
        ServerAgressActivity agreement = open(about, ServerAgressActivity.class);
        assertEquals("服务协议", text(agreement, R.id.activity_title));
        // Assumes the content view is a ScrollView whose first child is the agreement TextView; a
        // different layout makes this cast throw.
        TextView agree = (TextView) ((ScrollView) agreement.getLyContentView()).getChildAt(0);
        assertEquals(agreement.getString(R.string.server_agree), agree.getText().toString());
    }

    @Test
    public void messagesOpenWithAnEmptyList() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("消息", text(info, R.id.activity_title));
        // A fresh start has no messages, and the button bar stays hidden until the right title
        // button is tapped.
        assertEquals(0, ((ListView) info.findViewById(R.id.listView_info)).getCount());
        assertEquals(View.GONE, info.findViewById(R.id.layout_info_btn).getVisibility());

        // The right button switches the list into its editing state. Its label changes to "取消" and
        // the bar below becomes visible.
        info.findViewById(R.id.base_btn_right).performClick();
        assertEquals("取消", text(info, R.id.base_btn_right));
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_info_btn).getVisibility());
    }

    /** Starts the screen that this one started, as Android does. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent it returns, so each click can be opened once.
        // A second open() without a new click gets null and fails on getComponent().
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building with the captured Intent hands the child the extras the parent put into it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void assertToast(String text) {
        // Idling first shows toasts that the click only queued; without it the previous toast, or
        // none, would be read.
        ShadowLooper.idleMainLooper();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static int image(Activity activity, int id) {
        // Compares by the resource id the drawable was inflated from, so tests can check against
        // R.drawable values instead of pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * setText replaces the field's content, so typing the email a second time overwrites
     * "ming@example" completely.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AccountApi accounts() {
        // The server's account area; feedback() returns each feedback request it received as a
        // JSON object, oldest first as indexed above.
        return server().area(AccountApi.class);
    }
}
