/*
 * Plays the arena feature end to end: the home tab's daily win and loss counts, world and recent
 * matches from the waiting screen through the questions to the result, the per-question review,
 * and a match that arrives after home has closed. Server data is read from the PkApi, QuestionApi
 * and AccountApi areas of the shared server, and the main looper's paused clock is advanced to
 * drive the app's timers.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.bean.UserBean;
import com.valtetro.goodstudent.middle.ui.CompareResultActivity;
import com.valtetro.goodstudent.middle.ui.ContendActivity;
import com.valtetro.goodstudent.middle.ui.ExerciseInfoActivity;
import com.valtetro.goodstudent.middle.ui.HomeActivity;
import com.valtetro.goodstudent.middle.ui.LoginActivity;
import com.valtetro.goodstudent.middle.ui.MatchingRecentlyActivity;
import com.valtetro.goodstudent.middle.ui.SignActivity;
import com.valtetro.goodstudent.middle.ui.WaittingActivity;
import com.valtetro.goodstudent.middle.ui.WaittingForResultActivity;
import com.valtetro.goodstudent.middle.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.AccountApi;
import standin.PkApi;
import standin.QuestionApi;

public class ArenaTest extends AppTest {

    /**
     * Textbook version code passed to configure; not decoded here.
     */
    private static final String PEP = "917c61c4941e4b978a0a3fd3073c435d";

    @Test
    public void arenaTabShowsTodaysWinsAndLossesOrTheWayToLogIn() throws Exception {
        // Stores a grade 8 Maths setup first, which the arena screen needs before it can open.
        configure("grade8", "math", PEP, "人教版");
        HomeActivity home = arena();
        // Without a login the tab shows the login and register entries instead of the counts.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_unlogin).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_compare).getVisibility());
        home.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_regist).performClick();
        assertEquals(SignActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "123456");
        // One win and two losses for today, added before the next home screen loads the counts.
        server().area(PkApi.class).results.add(result(1));
        server().area(PkApi.class).results.add(result(0));
        server().area(PkApi.class).results.add(result(0));
        HomeActivity loggedIn = arena();
        assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.layout_compare).getVisibility());
        // count1 holds wins and count2 losses, so the seeds above must read 1 and 2.
        waitFor(() -> "1".equals(count(loggedIn, R.id.tv_compare_count1)) && "2".equals(count(loggedIn, R.id.tv_compare_count2)));
    }

    @Test
    public void aMatchIsPlayedReviewedStoredAndCountedToday() throws Exception {
        configure("grade8", "math", PEP, "人教版");
        login("13800000001", "123456");
        HomeActivity home = arena();
        // Waits for the loaded counts to read 0 and 0, so the later check reflects only this
        // match.
        waitFor(() -> "0".equals(count(home, R.id.tv_compare_count1)) && "0".equals(count(home, R.id.tv_compare_count2)));
        home.findViewById(R.id.layout_war_world).performClick();
        Intent waiting = next(home);
        UserBean opponent = (UserBean) waiting.getSerializableExtra("MATCH_USER");
        // The opponent is another account that exists on the server, never the player.
        assertNotEquals("13800000001", opponent.userName);
        assertNotNull(server().area(AccountApi.class).user(opponent.userName));

        ContendActivity contend = contend(waiting);
        ListView options = contend.findViewById(R.id.lv_options);
        TextView stem = contend.findViewById(R.id.tv_stem);
        List<String> chosen = new ArrayList<>();
        String shown;
        // Answers every question: each pass reads the stem, looks up its answer and clicks the
        // first option that is right on even counts of answers so far and wrong on odd ones; the
        // loop stops when a click leaves the stem unchanged, which the test takes as the end of
        // the questions.
        do {
            shown = stem.getText().toString();
            String answer = answerOf(shown);
            for (int i = 0; i < options.getCount(); i++) {
                // Right answers to the 1st, 3rd... questions, wrong ones to the others.
                if (answer.equals(((OptionBean) options.getAdapter().getItem(i)).getOptionKey()) == (chosen.size() % 2 == 0)) {
                    chosen.add(((OptionBean) options.getAdapter().getItem(i)).getOptionKey());
                    options.performItemClick(null, i, i);
                    break;
                }
            }
        } while (!shown.equals(stem.getText().toString()));
        Intent finished = next(contend);
        // The test expects the player to finish first and land on the wait-for-result screen.
        assertEquals(WaittingForResultActivity.class.getName(), finished.getComponent().getClassName());
        CompareResultActivity result = compareResult(finished);

        JsonObject stored = lastResult();
        // Only the 1st, 3rd, ... answers are right, so 5 questions give (5 + 1) / 2 = 3 and 4 give
        // (4 + 1) / 2 = 2.
        int mine = (chosen.size() + 1) / 2;
        // The opponent's score is whatever the server stored with the result.
        int other = stored.get("pkScore").getAsInt();
        assertEquals("13800000001", stored.get("username").getAsString());
        assertEquals(opponent.userName, stored.get("pkUsername").getAsString());
        assertEquals("八年级", stored.get("grade").getAsString());
        assertEquals("数学", stored.get("subject").getAsString());
        assertEquals(mine, stored.get("myScore").getAsInt());
        // The result counts as lost only when the player scored less, so a tie is stored as a win.
        assertEquals(mine < other ? 0 : 1, stored.get("isWin").getAsInt());
        assertEquals(mine + "-" + other, ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
        // The win or loss image is checked only when the scores differ.
        if (mine != other) {
            ImageView outcome = result.findViewById(R.id.iv_result);
            assertEquals(mine > other ? R.drawable.ic_win_bg : R.drawable.ic_lost_bg, shadowOf(outcome.getDrawable()).getCreatedFromResId());
        }
        AdapterView<?> mineGrid = result.findViewById(R.id.gv_mine_result);
        // Both grids hold one cell per question answered.
        assertEquals(chosen.size(), mineGrid.getCount());
        assertEquals(chosen.size(), ((AdapterView<?>) result.findViewById(R.id.gv_other_result)).getCount());

        // Position 1 is the second question, whose chosen answer was a wrong one.
        mineGrid.performItemClick(null, 1, 1);
        ExerciseInfoActivity review = Robolectric.buildActivity(ExerciseInfoActivity.class, next(result)).setup().get();
        // The title numbers questions from 1, so position 1 shows as 2.
        assertEquals("答案解析( 2 )", ((TextView) review.findViewById(R.id.activity_title)).getText().toString());
        assertEquals(chosen.get(1), ((TextView) review.findViewById(R.id.tv_selected_answer)).getText().toString());

        result.findViewById(R.id.btn_continue).performClick();
        // Continue goes straight to a new waiting screen with a new opponent.
        Intent again = next(result);
        assertEquals(WaittingActivity.class.getName(), again.getComponent().getClassName());
        assertNotEquals("13800000001", ((UserBean) again.getSerializableExtra("MATCH_USER")).userName);

        HomeActivity after = arena();
        // Follows the same tie rule as isWin above to expect one more win or one more loss.
        String win = mine < other ? "0" : "1";
        String lost = mine < other ? "1" : "0";
        waitFor(() -> win.equals(count(after, R.id.tv_compare_count1)) && lost.equals(count(after, R.id.tv_compare_count2)));
    }

    @Test
    public void aRecentMatchPicksFromTheMatchedAndTheClockEndsUnansweredQuestions() throws Exception {
        configure("grade8", "math", PEP, "人教版");
        login("13800000001", "123456");
        HomeActivity home = arena();
        home.findViewById(R.id.layout_war_recently).performClick();
        MatchingRecentlyActivity recent = Robolectric.buildActivity(MatchingRecentlyActivity.class, next(home)).setup().get();
        View matched = recent.findViewById(R.id.hlv);
        // Each pass advances the clock by 1 s, since the matched list appears only after timed
        // steps.
        waitFor(() -> {
            idle(Duration.ofSeconds(1));
            return matched.getVisibility() == View.VISIBLE;
        });
        // Every seeded profile except the player is offered.
        assertEquals(server().area(AccountApi.class).profiles().size() - 1, ((AdapterView<?>) matched).getAdapter().getCount());
        recent.findViewById(R.id.btn_select).performClick();
        Intent waiting = next(recent);
        // The recent-match path marks the match with type 1.
        assertEquals(1, waiting.getIntExtra("PK_TYPE", 0));
        assertNotEquals("13800000001", ((UserBean) waiting.getSerializableExtra("MATCH_USER")).userName);

        ContendActivity contend = contend(waiting);
        // Runs the clock for 200 s with no answer given, so the questions end on time alone.
        idle(Duration.ofSeconds(20 * 10));
        CompareResultActivity result = compareResult(next(contend));
        JsonObject stored = lastResult();
        // No answers give a score of 0 and a stored loss.
        assertEquals(0, stored.get("myScore").getAsInt());
        assertEquals(0, stored.get("isWin").getAsInt());
        assertEquals("0-" + stored.get("pkScore").getAsInt(), ((TextView) result.findViewById(R.id.tv_score)).getText().toString());

        result.findViewById(R.id.btn_continue).performClick();
        // After a recent match, Continue returns to the recent-match screen instead of a new
        // waiting screen.
        assertEquals(MatchingRecentlyActivity.class.getName(), next(result).getComponent().getClassName());
    }

    @Test
    public void aMatchFoundAfterHomeIsClosedOpensNoWaitingScreen() throws Exception {
        configure("grade8", "math", PEP, "人教版");
        login("13800000001", "123456");
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work is queued instead of run, so the match request can complete only after
        // home has been destroyed.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.rb_tab_error).performClick();
        home.get().findViewById(R.id.layout_war_world).performClick();
        // Home goes through pause, stop and destroy before the queued requests run.
        home.pause().stop().destroy();
        requests.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        // Running the queued work after destroy must start no waiting screen from the dead
        // activity.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /** A new home screen on the arena tab. */
    private static HomeActivity arena() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_tab_error).performClick();
        return home;
    }

    /**
     * Text of one of the home screen's count views, read as shown.
     */
    private static String count(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** A result of 小明's today in grade 8 maths, as the app stores it. */
    private static JsonObject result(int isWin) {
        JsonObject result = new JsonObject();
        result.addProperty("username", "13800000001");
        result.addProperty("grade", "八年级");
        result.addProperty("subject", "数学");
        result.addProperty("isWin", isWin);
        // ISO date of today, which makes the seeded result count as today's.
        result.addProperty("date", LocalDate.now().toString());
        return result;
    }

    /**
     * Results are appended in order, so the last one is the match just played.
     */
    private static JsonObject lastResult() {
        List<JsonObject> results = server().area(PkApi.class).results;
        return results.get(results.size() - 1);
    }

    /** The waiting screen, then the questions once they are shown. */
    private static ContendActivity contend(Intent waiting) throws Exception {
        WaittingActivity shown = Robolectric.buildActivity(WaittingActivity.class, waiting).setup().get();
        // Three seconds of clock time are given to the waiting screen to move on to the questions.
        idle(Duration.ofSeconds(3));
        ContendActivity contend = Robolectric.buildActivity(ContendActivity.class, next(shown)).setup().get();
        // The question screen is ready once its options list has rows.
        waitFor(() -> ((ListView) contend.findViewById(R.id.lv_options)).getCount() > 0);
        return contend;
    }

    /** The result screen, after the wait for the opponent when the player was faster. */
    private static CompareResultActivity compareResult(Intent finished) throws Exception {
        if (finished.getComponent().getClassName().equals(WaittingForResultActivity.class.getName())) {
            WaittingForResultActivity waiting = Robolectric.buildActivity(WaittingForResultActivity.class, finished).setup().get();
            // Four seconds are given for the opponent's result to arrive before the result screen
            // opens.
            idle(Duration.ofSeconds(4));
            finished = next(waiting);
        }
        return Robolectric.buildActivity(CompareResultActivity.class, finished).setup().get();
    }

    /** The answer key of the seed question whose stem shows as this text. */
    private static String answerOf(String shown) {
        for (JsonObject question : server().area(QuestionApi.class).questions()) {
            // Renders each seed stem as the app does, trimming, turning line breaks into <br/> and
            // then parsing the HTML, so the text matches what the stem view shows.
            String stem = StringUtil.parseStringToHtml(StringUtil.trim(question.get("stem").getAsString()));
            if (Html.fromHtml(stem, null, null).toString().equals(shown)) {
                return question.get("answer").getAsString();
            }
        }
        // A stem with no match in the seed data fails the test instead of guessing an answer.
        throw new AssertionError("no question " + shown);
    }

    private static Intent next(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array carries the Intent out of the lambda; getNextStartedActivity
        // consumes each Intent, so repeated calls return later starts.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void idle(Duration time) {
        // Moves the paused main looper's clock forward and runs every message that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
