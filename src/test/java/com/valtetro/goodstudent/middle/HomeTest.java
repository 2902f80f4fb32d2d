/*
 * Robolectric tests of the app's entry path and home screen: the first-run choice of grade and
 * textbook, the home tabs and their titles, the tutoring list of knowledge points for today,
 * switching subject, and the lifetime of the subject-change receiver. Screens are driven by hand
 * through ActivityController, replaying the lifecycle a device would go through when one screen
 * opens another and then returns. The expected tutoring points are asked from the test server's
 * base area with the same subject, grade, key and date, and then compared with what the tutoring
 * fragment's list shows. tap finds dialog and list entries by their shown text after letting
 * pending layout work run.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.ui.HomeActivity;
import com.valtetro.goodstudent.middle.ui.LoginActivity;
import com.valtetro.goodstudent.middle.ui.MainActivity;
import com.valtetro.goodstudent.middle.ui.SelectTextbooksActivity;
import com.valtetro.goodstudent.middle.ui.Tab_ArenaActivity;
import com.valtetro.goodstudent.middle.ui.Tab_MineActivity;
import com.valtetro.goodstudent.middle.ui.Tab_MoldTestActivity;
import com.valtetro.goodstudent.middle.ui.Tab_TutorActivity;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.BaseApi;

public class HomeTest extends AppTest {

    private static final String PEP = "917c61c4941e4b978a0a3fd3073c435d";
    /**
     * Key stored for the 北师大版 textbook, as the first-run test checks after that book is chosen.
     */
    private static final String BNU = "a309b33cf2bc42b9b766098a2e11e2a3";

    @Test
    public void firstRunEndsOnHomeWithTheChosenGradeAndSubject() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starts MainActivity through the launcher Intent, as a device would on first run.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The grade dialog needs its stage data, which is loaded asynchronously.
        waitFor(() -> Stage_Grade_Service.getInstance().getAllStage().size() > 1);
        Button start = (Button) main.get().findViewById(R.id.btn_start);
        // Start stays disabled until a grade and a textbook have been chosen.
        assertFalse(start.isEnabled());

        main.get().findViewById(R.id.rl_grade).performClick();
        tap((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog), R.id.tv_option, "八年级");
        assertEquals("八年级", ((TextView) main.get().findViewById(R.id.tv_grade)).getText().toString());

        main.get().findViewById(R.id.rl_textBook).performClick();
        // Pausing and stopping MainActivity before the textbook screen opens lets
        // restart().start().resume() later replay the return to it, which is when the start button
        // is enabled.
        main.pause().stop();
        ActivityController<SelectTextbooksActivity> books = Robolectric.buildActivity(SelectTextbooksActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        ListView subjects = (ListView) books.get().findViewById(R.id.lv_textBooks);
        // The returned position is kept so that row can be inflated again after the book is
        // chosen.
        int math = tap(subjects, R.id.tv_subject, "数学");
        // The book dialog only appears after the subject tap, so the test waits for both the
        // dialog and its list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog) != null);
        tap((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog), R.id.tv_bookName, "北师大版");
        TextView row = (TextView) subjects.getAdapter().getView(math, null, subjects).findViewById(R.id.tv_subject);
        assertEquals("数学 - 北师大版", row.getText().toString());
        books.get().findViewById(R.id.base_btn_right).performClick();
        assertTrue(books.get().isFinishing());
        books.pause().stop().destroy();

        main.restart().start().resume();
        assertTrue(start.isEnabled());
        start.performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The choices are saved as codes, not as the names shown on screen.
        assertEquals("grade8", PreferenceUtils.getPrefString(app, "default_grade_code", ""));
        assertEquals("math", PreferenceUtils.getPrefString(app, "default_subject_code", ""));
        assertEquals(BNU, Stage_Grade_Service.getInstance().getBookTypeWithConfig("grade8", "math"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("数学", ((Button) home.findViewById(R.id.base_btn_subject)).getText().toString());
    }

    @Test
    public void tutoringListShowsTheServersPointsForToday() throws Exception {
        configure("grade8", "math", PEP, "人教版");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        List<String> today = pointsOfToday("math");
        // Guards against two empty lists matching, which would pass without anything being shown.
        assertFalse(today.isEmpty());
        waitFor(() -> today.equals(shownPoints(home)));
    }

    @Test
    public void tabsShowTheirFragmentsAndTheChosenSubjectReloadsTheTutoringList() throws Exception {
        // Both subjects get a textbook; math, configured last, is the subject the home screen
        // starts on, as the tab title shows.
        configure("grade8", "physics", PEP, "人教版");
        configure("grade8", "math", PEP, "人教版");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView title = (TextView) home.findViewById(R.id.activity_title);

        assertTab(home, R.id.rb_tab_casper, Tab_MoldTestActivity.class);
        assertEquals("数学 | 模考", title.getText().toString());
        assertTab(home, R.id.rb_tab_error, Tab_ArenaActivity.class);
        assertEquals("竞技场", title.getText().toString());
        assertTab(home, R.id.rb_tab_mine, Tab_MineActivity.class);
        // The mine tab hides the whole title bar.
        assertEquals(View.GONE, home.findViewById(R.id.fl_title_bar).getVisibility());
        assertTab(home, R.id.rb_tab_tutor, Tab_TutorActivity.class);
        assertEquals("同步辅导", title.getText().toString());

        // The right-hand button asks for confirmation first, and confirming starts the login
        // screen.
        home.findViewById(R.id.base_ib_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Button subject = (Button) home.findViewById(R.id.base_btn_subject);
        subject.performClick();
        tap((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog), R.id.tv_option, "物理");
        // Choosing physics saves its code and reloads the tutoring list with physics points.
        assertEquals("physics", PreferenceUtils.getPrefString(home, "default_subject_code", ""));
        assertEquals("物理", subject.getText().toString());
        waitFor(() -> pointsOfToday("physics").equals(shownPoints(home)));
    }

    @Test
    public void theTutoringTabListensForSubjectChangesOnlyWhileItsViewLives() throws Exception {
        configure("grade8", "math", PEP, "人教版");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Switching away and back must leave exactly one receiver registered, not one per showing
        // of the tab.
        home.get().findViewById(R.id.rb_tab_error).performClick();
        home.get().findViewById(R.id.rb_tab_tutor).performClick();
        Intent changed = new Intent("SUBJECT_CHANGED");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).size());
        home.pause().stop().destroy();
        // Destroying the host must unregister the receiver.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).size());
    }

    private static void assertTab(HomeActivity home, int tab, Class<?> fragment) {
        home.findViewById(tab).performClick();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_stub);
        assertEquals(fragment, shown.getClass());
        // Checks that the fragment is resumed and visible, not merely added.
        assertTrue(shown.isResumed() && shown.getView().isShown());
    }

    private static List<String> pointsOfToday(String subject) {
        List<String> names = new ArrayList<>();
        // The test server's own points for today's date, with the same arguments the app is
        // expected to use.
        for (JsonElement point : server().area(BaseApi.class).pointsOfDay(subject, "grade8", PEP, TimeUtil.getDate_MD(), 30)) {
            names.add(point.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** The names the tutoring tab's list shows. */
    private static List<String> shownPoints(HomeActivity home) {
        Fragment tutor = home.getSupportFragmentManager().findFragmentByTag(Tab_TutorActivity.class.getName());
        ListView list = (ListView) tutor.getView().findViewById(R.id.lv_knowledges);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_knowledge)).getText().toString());
        }
        return names;
    }

    /**
     * Taps the entry of a list or grid whose row shows the text in its view of the given id, once
     * the list is laid out as on a device (the dialogs' item clicks restyle the laid-out rows).
     */
    private static int tap(AdapterView<?> list, int id, String text) {
        // Lets pending layout work run for 100 ms so the rows exist as they would on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getCount(); i++) {
            TextView shown = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
            if (text.equals(shown.getText().toString())) {
                // Clicks by position through the shadow, and returns that position to the caller.
                shadowOf(list).performItemClick(i);
                return i;
            }
        }
        // Fails the test when no entry shows the text.
        throw new AssertionError("no entry " + text);
    }
}
