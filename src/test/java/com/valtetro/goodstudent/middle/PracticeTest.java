/*
 * Exercises a logged-in practice session end to end, from answering through the collection and
 * history screens that list what was answered. practise() opens one fixed knowledge point at level
 * 1. question() maps the shown stem back to its seed question, and answer() picks an option by
 * comparing it with that question's key. The tests then read what the backend stored through the
 * record, plan and collection lists that server().area exposes. Failure cases make one endpoint
 * fail with server().fail and wait for the screen's toast.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valtetro.goodstudent.middle.bean.ExerciseEntity;
import com.valtetro.goodstudent.middle.bean.KnowledgeEntity;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.ui.ExerciseActivity;
import com.valtetro.goodstudent.middle.ui.ExerciseInfoActivity;
import com.valtetro.goodstudent.middle.ui.HistoryExerciseActivity;
import com.valtetro.goodstudent.middle.ui.HorizontalListView;
import com.valtetro.goodstudent.middle.ui.MyCollectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.QuestionApi;
import standin.TutorApi;

public class PracticeTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        // Runs before each test, so every screen starts logged in with grade 8 maths configured.
        login("13800000001", "123456");
        configure("grade8", "math", "917c61c4941e4b978a0a3fd3073c435d", "人教版");
    }

    @Test
    public void answersAreRecordedAndWrongThenRightRaisesTheLevelToTwo() throws Exception {
        ExerciseActivity exercise = practise();
        // Level 1 shows as one star.
        assertEquals(1, stars(exercise));
        JsonObject first = question(exercise);
        String chosen = answer(exercise, false);
        List<JsonObject> records = server().area(QuestionApi.class).records;
        List<JsonObject> plans = server().area(QuestionApi.class).plans;
        // Each answer posts one answer record and one plan entry; both are waited for, since they
        // arrive asynchronously.
        waitFor(() -> records.size() == 1 && plans.size() == 1);
        JsonObject record = records.get(0);
        // Grade and subject are stored as display names, not codes, and right is sent as the
        // string false.
        assertEquals(Arrays.asList("13800000001", "13800000001", "八年级", "数学", first.get("code").getAsString(), chosen, "false"),
                Arrays.asList(text(record, "username"), text(record, "mobile"), text(record, "grade"), text(record, "subject"),
                        text(record, "questionCode"), text(record, "answer"), text(record, "right")));
        assertEquals("m8k1101", text(plans.get(0), "knowledgeCode"));
        // A wrong answer opens the answer card, which shows the correct key.
        assertEquals(View.VISIBLE, exercise.findViewById(R.id.rl_answerCard).getVisibility());
        assertEquals(first.get("answer").getAsString(), ((TextView) exercise.findViewById(R.id.tv_right_answer)).getText().toString());

        exercise.findViewById(R.id.btn_next).performClick();
        JsonObject second = question(exercise);
        // Next moves to a different seed question, not the same one again.
        assertNotEquals(first.get("code"), second.get("code"));
        answer(exercise, true);
        waitFor(() -> records.size() == 2 && plans.size() == 2);
        assertEquals("true", text(records.get(1), "right"));

        // Completing shows a dialog; continuing, after a wrong then a right answer, reloads at
        // level 2. This is checked by both the star count and the new question's star.
        exercise.findViewById(R.id.btn_complete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cannel).performClick();
        waitFor(() -> stars(exercise) == 2 && "2".equals(question(exercise).get("star").getAsString()));
    }

    @Test
    public void aCollectedQuestionIsListedOpenedAndDeleted() throws Exception {
        ExerciseActivity exercise = practise();
        JsonObject question = question(exercise);
        View collect = exercise.findViewById(R.id.relativeLayout_collect);
        ImageView icon = (ImageView) exercise.findViewById(R.id.imageView_exer_collect);
        List<JsonObject> collections = server().area(TutorApi.class).collections;
        // The click listener is attached only after the collected state has loaded; a click before
        // that would do nothing.
        waitFor(collect::hasOnClickListeners);
        collect.performClick();
        // The icon's tag holds the drawable id: collect_p means collected, collect_n means not.
        waitFor(() -> Integer.valueOf(R.drawable.collect_p).equals(icon.getTag()));
        collect.performClick();
        // Toggling off must both swap the icon and remove the backend entry, and toggling on again
        // adds a fresh entry for the same question.
        waitFor(() -> Integer.valueOf(R.drawable.collect_n).equals(icon.getTag()) && collections.isEmpty());
        collect.performClick();
        waitFor(() -> Integer.valueOf(R.drawable.collect_p).equals(icon.getTag()));
        assertEquals(question.get("code"), collections.get(0).get("questionCode"));

        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        HorizontalListView subjects = (HorizontalListView) mine.findViewById(R.id.hlv);
        assertTrue(((TextView) subjects.getChildAt(0).findViewById(R.id.tv_knowledge)).isSelected());
        ListView list = (ListView) mine.findViewById(R.id.lv_collections);
        // The one collected question shows as a single row with its stem.
        waitFor(() -> Arrays.asList(question.get("stem").getAsString()).equals(shown(list)));

        shadowOf(list).performItemClick(0);
        Intent info = nextStarted(mine);
        assertEquals(ExerciseInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(question.get("code").getAsString(), ((ExerciseEntity) info.getSerializableExtra("EXERCISE_ENTITY")).getCode());
        // Collections open the detail with TEST_INDEX -2, while history uses -1.
        assertEquals(-2, info.getIntExtra("TEST_INDEX", 0));

        // The right button enters edit mode; idleFor runs main-looper tasks due within 100 ms
        // before a row is tapped to select it.
        mine.findViewById(R.id.base_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).performItemClick(0);
        TextView delete = (TextView) mine.findViewById(R.id.btn_delete);
        // The delete label counts the selected rows: one selection gives this text.
        assertEquals("删除 ( 1 ) ", delete.getText().toString());
        delete.performClick();
        // Deleting removes the entry from both the backend and the list.
        waitFor(() -> collections.isEmpty() && list.getCount() == 0);
    }

    @Test
    public void aDeleteTheServerFailsLeavesTheCollectionAndSaysSo() throws Exception {
        ExerciseActivity exercise = practise();
        collect(exercise);
        // Both the exercise's uncollect and the collection screen's delete go through this batch
        // delete, so both paths fail below.
        server().fail("POST", "main/my/collection/batch/delete.json");
        exercise.findViewById(R.id.relativeLayout_collect).performClick();
        waitFor(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the icon stays collected.
        assertEquals(R.drawable.collect_p, exercise.findViewById(R.id.imageView_exer_collect).getTag());

        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.lv_collections);
        waitFor(() -> list.getCount() == 1);
        mine.findViewById(R.id.base_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).performItemClick(0);
        mine.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getCount());
    }

    @Test
    public void aSubjectWhoseCollectionsFailShowsNoRowsAndSaysSo() throws Exception {
        collect(practise());
        // A physics config adds a second chip to the subject strip.
        Stage_Grade_Service.getInstance().insertUserConfig("grade8", "physics", "917c61c4941e4b978a0a3fd3073c435d", "人教版", 1);
        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.lv_collections);
        waitFor(() -> list.getCount() == 1);
        // The failure starts only after maths has loaded its one row, so only the switch to
        // physics fails.
        server().fail("GET", "main/my/collection/.*/1/10/find.json");
        HorizontalListView subjects = (HorizontalListView) mine.findViewById(R.id.hlv);
        subjects.performItemClick(subjects.getChildAt(1), 1, 1);
        waitFor(() -> "网络加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load clears the rows instead of leaving maths' row in place.
        assertEquals(0, list.getCount());
    }

    @Test
    public void historyListsRightAndWrongAnswersAndReviewsOne() throws Exception {
        ExerciseActivity exercise = practise();
        JsonObject wrong = question(exercise);
        String chosen = answer(exercise, false);
        exercise.findViewById(R.id.btn_next).performClick();
        JsonObject right = question(exercise);
        answer(exercise, true);
        // Both answers must be stored before history can list them.
        waitFor(() -> server().area(QuestionApi.class).records.size() == 2);

        HistoryExerciseActivity history = Robolectric.buildActivity(HistoryExerciseActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_history);
        // The default tab lists only correctly answered questions; the error tab lists the wrong
        // one.
        waitFor(() -> Arrays.asList(right.get("stem").getAsString()).equals(shown(list)));
        history.findViewById(R.id.rb_error).performClick();
        waitFor(() -> Arrays.asList(wrong.get("stem").getAsString()).equals(shown(list)));

        shadowOf(list).performItemClick(0);
        Intent review = nextStarted(history);
        assertEquals(wrong.get("code").getAsString(), ((ExerciseEntity) review.getSerializableExtra("EXERCISE_ENTITY")).getCode());
        assertEquals(-1, review.getIntExtra("TEST_INDEX", 0));
        ExerciseInfoActivity info = Robolectric.buildActivity(ExerciseInfoActivity.class, review).setup().get();
        assertEquals("做题历史", ((TextView) info.findViewById(R.id.activity_title)).getText().toString());
        // The review shows the option key chosen when answering.
        assertEquals(chosen, ((TextView) info.findViewById(R.id.tv_selected_answer)).getText().toString());
        TextView accuracy = (TextView) info.findViewById(R.id.tv_accuracy);
        // The backend's statistics for this question: one answer, none right, so 0%.
        waitFor(() -> "该题：1人解答，0人答对，正确率为0%".equals(accuracy.getText().toString()));
    }

    @Test
    public void aQuestionThatFailsToLoadIsSaidAndOpensNothing() throws Exception {
        ExerciseActivity exercise = practise();
        // Answering gives history a row and collecting gives collections one; only then does the
        // single-question fetch fail.
        answer(exercise, true);
        collect(exercise);
        server().fail("POST", "main/find/single-answer.json");

        tapTheRowThatFails(Robolectric.buildActivity(MyCollectActivity.class).setup().get(), R.id.lv_collections);
        // Cleared so the history check needs its own toast, not the one from collections.
        ShadowToast.reset();
        tapTheRowThatFails(Robolectric.buildActivity(HistoryExerciseActivity.class).setup().get(), R.id.lv_history);
    }

    /** The exercise's share button: with no WeChat client here, the app says so. */
    @Test
    public void sharingAnExerciseSaysThatNoWeChatClientIsHere() throws Exception {
        practise().findViewById(R.id.base_btn_right).performClick();
        // The toast is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装微信或版本过低", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the practice of 与三角形有关的线段 at level 1, as the tree's menu does for a logged-in user. */
    private static ExerciseActivity practise() throws Exception {
        KnowledgeEntity point = new KnowledgeEntity();
        point.setCode("m8k1101");
        point.setName("与三角形有关的线段");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra("Knowledge", point).putExtra("difficultyLevel", 1);
        ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        // The first question has shown once its stem matches a seed question.
        waitFor(() -> question(exercise) != null);
        return exercise;
    }

    /** Collects the shown question with its collect button, as a user does once it shows as not collected. */
    private static void collect(ExerciseActivity exercise) throws Exception {
        View collect = exercise.findViewById(R.id.relativeLayout_collect);
        ImageView icon = (ImageView) exercise.findViewById(R.id.imageView_exer_collect);
        waitFor(collect::hasOnClickListeners);
        collect.performClick();
        // Returns only once the icon shows collected, so callers can rely on the backend entry
        // existing.
        waitFor(() -> Integer.valueOf(R.drawable.collect_p).equals(icon.getTag()));
    }

    /** Taps the list's one row, whose question fails to load: the screen says so and opens nothing. */
    private static void tapTheRowThatFails(Activity screen, int listId) throws Exception {
        ListView list = (ListView) screen.findViewById(listId);
        // Each caller sets up exactly one row to tap.
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        waitFor(() -> "网络加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The seed question whose stem the exercise shows, or null. */
    private static JsonObject question(ExerciseActivity exercise) {
        // Matching by stem assumes stems are unique among seed questions; a blank or unknown stem
        // yields null.
        String stem = ((TextView) exercise.findViewById(R.id.tv_stem)).getText().toString();
        for (JsonObject question : server().area(QuestionApi.class).questions()) {
            if (question.get("stem").getAsString().equals(stem)) {
                return question;
            }
        }
        return null;
    }

    /** Picks the right option or a wrong one of the shown question and returns its key. */
    private static String answer(ExerciseActivity exercise, boolean right) {
        String key = question(exercise).get("answer").getAsString();
        ListView options = (ListView) exercise.findViewById(R.id.lv_options);
        for (int i = 0; i < options.getCount(); i++) {
            String option = ((OptionBean) options.getAdapter().getItem(i)).getOptionKey();
            // With right true this picks the option equal to the key; with false, the first option
            // that differs. If none qualifies, it throws.
            if (option.equals(key) == right) {
                shadowOf(options).performItemClick(i);
                return option;
            }
        }
        throw new AssertionError("no such option");
    }

    private static int stars(ExerciseActivity exercise) {
        // One child view per star.
        return ((ViewGroup) exercise.findViewById(R.id.ll_stars)).getChildCount();
    }

    private static String text(JsonObject record, String key) {
        return record.get(key).getAsString();
    }

    private static List<String> shown(ListView list) {
        List<String> stems = new ArrayList<>();
        // Collection and history rows share the stem view id, so both screens use this helper.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            stems.add(((TextView) row.findViewById(R.id.textView_item_stem)).getText().toString());
        }
        return stems;
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // A one-element array lets the lambda keep the Intent; starts happen after an asynchronous
        // load, so this polls until one appears.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
