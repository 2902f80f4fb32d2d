/*
 * Robolectric tests of the mock-exam flow, from the home screen's exam tab through taking a paper,
 * handing it in, reading the report and opening a question's analysis, plus the countdown, a
 * question with null options and a paper that fails to load. Each test starts with the inherited
 * configure and login helpers, then builds screens one after another, feeding each one the Intent
 * that the previous tap started. examList always builds a fresh HomeActivity, so every call loads
 * the list again for whoever is logged in at that moment. tap waits for the row to exist before
 * clicking and pops the started Intent, and pick selects an answer by its key rather than by its
 * position. Expected scores and answers are read back from the test server's exam and question
 * areas.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.valtetro.goodstudent.middle.bean.OptionBean;
import com.valtetro.goodstudent.middle.ui.HandSubmitActivity;
import com.valtetro.goodstudent.middle.ui.HomeActivity;
import com.valtetro.goodstudent.middle.ui.MoldAnalysisActivity;
import com.valtetro.goodstudent.middle.ui.MoldTestActivity;
import com.valtetro.goodstudent.middle.ui.Tab_MoldTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ExamApi;
import standin.QuestionApi;

public class ExamTest extends AppTest {

    /**
     * Book-type key handed to configure together with the book name; HomeTest declares the same
     * key.
     */
    private static final String PEP = "917c61c4941e4b978a0a3fd3073c435d";

    @Test
    public void theTabListsTheExamsOfTheUsersGradeSubjectAndTextbook() throws Exception {
        configure("grade8", "math", PEP, "人教版");
        ListView none = examList();
        // Runs all pending main-thread work first, so a count of 0 means nothing was loaded, not
        // that the load has not run yet.
        ShadowLooper.idleMainLooper();
        assertEquals(0, none.getCount());

        // This second user has already taken the second exam, which is why its row shows a score
        // of 50 and opens on the report.
        login("13800000002", "123456");
        ListView exams = examList();
        waitFor(() -> exams.getCount() == 2);
        assertEquals("八年级上册期中模拟", text(exams, 0, R.id.textView_item_stem));
        assertEquals("规定时间：1小时", text(exams, 0, R.id.textView_item_time));
        assertEquals("最近分数：0", text(exams, 0, R.id.textView_item_score));
        assertEquals("勾股定理单元测验", text(exams, 1, R.id.textView_item_stem));
        assertEquals("最近分数：50", text(exams, 1, R.id.textView_item_score));

        Intent take = tap(exams, 0);
        assertEquals(MoldTestActivity.class.getName(), take.getComponent().getClassName());
        // The extras carry the exam code and the displayed grade and subject names, not the
        // "grade8" and "math" codes passed to configure.
        assertEquals("e8m01", take.getStringExtra("examCode"));
        assertEquals("八年级", take.getStringExtra("grade"));
        assertEquals("数学", take.getStringExtra("subject"));
        assertEquals("人教版", take.getStringExtra("bookType"));
        // an exam already done opens straight on its report
        Intent report = tap(exams, 1);
        assertEquals(HandSubmitActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("e8m02", report.getStringExtra("examCode"));
        // The paper's total score travels as a string extra.
        assertEquals("100", report.getStringExtra("totalScore"));
    }

    @Test
    public void aSubmittedExamIsMarkedByTheServerAndReported() throws Exception {
        // The first user has taken no exam, so the tap opens the paper itself.
        MoldTestActivity exam = takeTheFirstExam();
        TextView progress = exam.findViewById(R.id.textView_mold_option);
        assertEquals("1/4", progress.getText().toString());

        // Answers A to question 1 and C to question 2, leaves question 3 blank, and answers A to
        // question 4.
        pick(exam, "A");
        exam.findViewById(R.id.button_next_question).performClick();
        pick(exam, "C");
        exam.findViewById(R.id.button_next_question).performClick();
        exam.findViewById(R.id.button_next_question).performClick();
        assertEquals("4/4", progress.getText().toString());
        pick(exam, "A");
        exam.findViewById(R.id.button_mold_history).performClick();
        // Confirming the dialog opened by the history button shows a grid with one entry for each
        // of the four questions, including the blank one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(4, ((AdapterView<?>) exam.findViewById(R.id.gridView_mold_option)).getCount());
        exam.findViewById(R.id.button_mold_hand_in).performClick();
        // Handing in goes through the server, so the test waits until the report screen has been
        // started.
        waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null);

        // The server files each marked paper under "mobile/examCode".
        JsonObject marked = server().area(ExamApi.class).reports.get("13800000001/e8m01");
        assertEquals(50, marked.get("userTotalScore").getAsInt());
        List<String> answers = new ArrayList<>();
        for (JsonElement result : marked.getAsJsonArray("results")) {
            answers.add(result.getAsJsonObject().get("myAnswer").getAsString() + "=" + result.getAsJsonObject().get("getscore").getAsInt());
        }
        // At 25 points a question, A on questions 1 and 4 is right and C on question 2 is wrong,
        // giving 25+0+0+25 = 50 out of 100; the skipped question comes back as "null" and scores
        // 0.
        assertEquals("[A=25, C=0, null=0, A=25]", answers.toString());

        // Builds the report from the Intent that the hand-in started, so the report sees the same
        // extras the exam screen sent.
        HandSubmitActivity report = Robolectric.buildActivity(HandSubmitActivity.class, shadowOf(exam).getNextStartedActivity()).setup().get();
        TextView score = report.findViewById(R.id.textView_hand_score);
        waitFor(() -> "50".equals(score.getText().toString()));
        assertEquals("总分：100", ((TextView) report.findViewById(R.id.textView_hand_totalScore)).getText().toString());
        // The two counts, 3 and 1, together cover the four questions of the paper.
        assertEquals("3道", ((TextView) report.findViewById(R.id.textView_hand_common)).getText().toString());
        assertEquals("1道", ((TextView) report.findViewById(R.id.textView_hand_wrong)).getText().toString());
        assertEquals(4, ((AdapterView<?>) report.findViewById(R.id.gridView_hand_analy)).getCount());
    }

    @Test
    public void aQuestionOfTheReportOpensItsAnalysis() throws Exception {
        // Four practice records for qe202, two right and two wrong, give the 2 of 4, or 50%, that
        // the accuracy line must show.
        for (boolean right : new boolean[] {true, false, false, true}) {
            JsonObject practice = new JsonObject();
            practice.addProperty("questionCode", "qe202");
            practice.addProperty("right", right);
            server().area(QuestionApi.class).records.add(practice);
        }
        configure("grade8", "math", PEP, "人教版");
        login("13800000002", "123456");
        // Row 1 is the exam this user has already taken, so tapping it opens its report, and
        // tapping entry 1 of that report's grid opens the second question.
        HandSubmitActivity report = Robolectric.buildActivity(HandSubmitActivity.class, tap(examList(), 1)).setup().get();
        AdapterView<?> grid = report.findViewById(R.id.gridView_hand_analy);
        MoldAnalysisActivity analysis = Robolectric.buildActivity(MoldAnalysisActivity.class, tap(grid, 1)).setup().get();
        TextView accuracy = analysis.findViewById(R.id.textView_analysis_accuracy);
        // The test waits for both the accuracy text and the right answer to be filled in before
        // reading any of the fields.
        waitFor(() -> accuracy.getText().length() > 0
                && ((TextView) analysis.findViewById(R.id.textView_analysis_right)).getText().length() > 0);
        assertEquals("2/2", ((TextView) analysis.findViewById(R.id.textView_mold_option)).getText().toString());
        assertEquals("下列各组数中，能作为直角三角形三边长的是",
                ((TextView) analysis.findViewById(R.id.textView_analysis_stem)).getText().toString());
        assertEquals("C", ((TextView) analysis.findViewById(R.id.textView_analysis_right)).getText().toString());
        // The right answer is C, while this user chose A.
        assertEquals("A", ((TextView) analysis.findViewById(R.id.textView_analysis_selected)).getText().toString());
        assertEquals("此题共有4人解答, 2人答对, 正确率为:50%", accuracy.getText().toString());
        assertEquals(4, ((ListView) analysis.findViewById(R.id.listView_analysis_options)).getCount());
    }

    @Test
    public void aNinetyMinuteExamCountsDownItsMinutesAndEndsAfterNinety() throws Exception {
        MoldTestActivity exam = takeTheFirstExam();
        TextView time = exam.findViewById(R.id.textView_mold_time);
        // The clock shows hours:minutes, so 01:30 is the ninety-minute limit.
        assertEquals("01:30", time.getText().toString());

        // half a minute past each tick, as a Handler's delays are at least what they ask
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // 1.5 minutes in, one whole minute has gone, so 89 minutes remain.
        assertEquals("01:29", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // 31.5 minutes in, 59 minutes remain.
        assertEquals("00:59", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(58));
        // 89.5 minutes in, one minute remains and the end-of-exam layout is still hidden.
        assertEquals("00:01", time.getText().toString());
        assertEquals(View.GONE, exam.findViewById(R.id.relativeLayout_mold).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // 90.5 minutes in, the clock reaches zero and the end-of-exam layout appears.
        assertEquals("00:00", time.getText().toString());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.relativeLayout_mold).getVisibility());
    }

    @Test
    public void aQuestionThatComesWithoutOptionsIsShownWithNone() throws Exception {
        // Edits the server's question before the paper is fetched, so the app receives the option
        // field as JSON null.
        for (JsonObject question : server().area(QuestionApi.class).questions()) {
            if (question.get("code").getAsString().equals("qe101")) {
                question.add("option", JsonNull.INSTANCE);
            }
        }
        MoldTestActivity exam = takeTheFirstExam();
        // qe101 is the first question, so its option list is empty.
        assertEquals(0, ((ListView) exam.findViewById(R.id.listView_moldtest_option)).getCount());
        exam.findViewById(R.id.button_next_question).performClick();
        // Moving past the option-less question still works, and the second question still offers
        // option B.
        assertEquals("2/4", ((TextView) exam.findViewById(R.id.textView_mold_option)).getText().toString());
        pick(exam, "B");
    }

    @Test
    public void aPaperThatFailsToLoadIsToldAndLeavesNothingToHandIn() throws Exception {
        // Makes the server fail this one request, which is the paper fetch for exam e8m01.
        server().fail("GET", "main/examinationdetail/get/exam/e8m01");
        configure("grade8", "math", PEP, "人教版");
        login("13800000001", "123456");
        MoldTestActivity exam = Robolectric.buildActivity(MoldTestActivity.class, tap(examList(), 0)).setup().get();
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // With no paper loaded, all four actions stay disabled.
        for (int id : new int[] {R.id.button_next_question, R.id.button_mold_history, R.id.button_mold_hand_in, R.id.button_mold_submit}) {
            assertFalse(exam.findViewById(id).isEnabled());
        }
    }

    /** A user who has done none opens the first exam of the tab, and its paper is loaded. */
    private static MoldTestActivity takeTheFirstExam() throws Exception {
        configure("grade8", "math", PEP, "人教版");
        login("13800000001", "123456");
        MoldTestActivity exam = Robolectric.buildActivity(MoldTestActivity.class, tap(examList(), 0)).setup().get();
        TextView progress = exam.findViewById(R.id.textView_mold_option);
        // The progress label stays empty until the paper has arrived, so non-empty text means the
        // questions are loaded.
        waitFor(() -> progress.getText().length() > 0);
        return exam;
    }

    /** The mock-exam tab's list, as a new home screen shows it. */
    private static ListView examList() {
        // A new activity each call, so the list is fetched again with the current login.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_tab_casper).performClick();
        // The tab's fragment is looked up by a tag equal to its class name.
        return home.getSupportFragmentManager().findFragmentByTag(Tab_MoldTestActivity.class.getName())
                .getView().findViewById(R.id.listView_moldtest);
    }

    private static String text(ListView list, int position, int id) {
        // getView with a null convertView inflates a new row, so the text is read without the list
        // being laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a row, once it is there, and returns the Intent of the screen it starts. */
    private static Intent tap(AdapterView<?> list, int position) throws Exception {
        // The list fills asynchronously, so the row must exist before it is clicked.
        waitFor(() -> list.getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The list's context must be the Activity that hosts it; getNextStartedActivity also takes
        // that Intent off the queue.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** Picks the option with this key of the question shown. */
    private static void pick(MoldTestActivity exam, String key) {
        ListView options = exam.findViewById(R.id.listView_moldtest_option);
        for (int i = 0; i < options.getCount(); i++) {
            // Each adapter item is an OptionBean, and the match is on its option key, not on its
            // position.
            if (((OptionBean) options.getAdapter().getItem(i)).getOptionKey().equals(key)) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                return;
            }
        }
        // Fails the test when the question shown has no option with that key.
        throw new AssertionError("no option " + key);
    }
}
