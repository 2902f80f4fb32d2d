/*
 * Exercises the self-test flow in Robolectric against the test server: picking volume, test type,
 * unit and paper, answering, the result with its rank, the paper's 30-minute clock, resending
 * answers that failed, paying through WeChat for the analysis report, and paging and deleting a
 * user's reports. No screen starts by itself. next takes the Intent the app started last, checks
 * its class and builds that activity, so tests must call it in the order the app starts screens.
 * tapRow, answer and texts find rows and options by their shown text, and waitFor polls until
 * background requests land. server() keeps per-area state (AccountApi, FightApi) that tests change
 * through fail, reset and direct edits.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valtetro.goodstudent.middle.bean.ErrorFrequencyBean;
import com.valtetro.goodstudent.middle.ui.ChooseTestActivity;
import com.valtetro.goodstudent.middle.ui.CompleteTestActivity;
import com.valtetro.goodstudent.middle.ui.MyReportActivity;
import com.valtetro.goodstudent.middle.ui.OneselfTestActivity;
import com.valtetro.goodstudent.middle.ui.PayReportActivity;
import com.valtetro.goodstudent.middle.ui.PaySucressActivity;
import com.valtetro.goodstudent.middle.ui.SelfTestActivity;
import com.valtetro.goodstudent.middle.ui.TestPagerTypeActivity;
import com.valtetro.goodstudent.middle.ui.TestReportActivity;
import com.valtetro.goodstudent.middle.ui.TestResultActivity;
import com.valtetro.goodstudent.middle.ui.TestTypeActivity;
import com.valtetro.goodstudent.middle.ui.VolumeActivity;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.AccountApi;
import standin.FightApi;

public class SelfTestTest extends AppTest {

    /** One of the four textbook versions the tutoring tab offers the self-test for. */
    private static final String SELF_TEST_BOOK_TYPE = "c643e7a8c0374a74a394347033b5dd9d";

    @Test
    public void aSubmittedSelfTestIsRankedAmongThatPapersReports() throws Exception {
        loginWithASelfTestTextbook("13800000001");
        OneselfTestActivity oneself = Robolectric.buildActivity(OneselfTestActivity.class).setup().get();
        oneself.findViewById(R.id.btn_startTest).performClick();
        tapRow(next(VolumeActivity.class), R.id.lv_volume, "八年级上册");
        ViewGroup types = next(ChooseTestActivity.class).findViewById(R.id.ll_choose_testtype);
        // The type buttons are added once the server answers; for this book exactly one is
        // expected, the unit test checked below.
        waitFor(() -> types.getChildCount() == 1);
        types.getChildAt(0).performClick();
        TestTypeActivity units = next(TestTypeActivity.class);
        assertEquals("单元测试", units.getIntent().getStringExtra("type"));
        tapRow(units, R.id.lv_volume, "第十一章 三角形");
        tapRow(next(TestPagerTypeActivity.class), R.id.lv_volume, "三角形单元测试");
        SelfTestActivity test = next(SelfTestActivity.class);
        ViewGroup options = test.findViewById(R.id.ll_options);
        // The options of the first question appear only after the paper has loaded.
        waitFor(() -> options.getChildCount() == 4);
        // Answers B, A, A get the second of three questions wrong, as the grid below records 1, 0,
        // 1.
        answer(options, "B", "A", "A");
        next(CompleteTestActivity.class);
        // The complete screen starts the result screen only when the main looper runs on; two
        // simulated seconds are enough for that.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestResultActivity result = next(TestResultActivity.class);

        assertEquals("目前全国排名第2位", ((TextView) result.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("66", ((TextView) result.findViewById(R.id.tv_hand_score)).getText().toString());
        Canvas ring = new Canvas(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
        result.findViewById(R.id.ud_progress).draw(ring);
        // The progress ring draws no text at all onto the canvas.
        assertEquals(0, shadowOf(ring).getTextHistoryCount());
        Adapter grid = ((AdapterView<?>) result.findViewById(R.id.gv_hand_analy)).getAdapter();
        // One grid cell per question, 1 for right and 0 for wrong.
        assertEquals(Arrays.asList("1", "0", "1"), Arrays.asList(grid.getItem(0), grid.getItem(1), grid.getItem(2)));
        // Reads the stored report back by the id the result screen got, so these checks see what
        // the server kept rather than what the screen shows.
        JsonObject report = server().area(FightApi.class).report(result.getIntent().getIntExtra("reportId", 0));
        assertEquals("6a1f0c2e8d4b4f7a9c3e5b7d1f2a4c01", report.get("userUniqueId").getAsString());
        assertEquals(66, report.get("userScore").getAsInt());
        // Mastery per knowledge point in percent, then wrong answers per category; the one wrong
        // answer counts once, under one category.
        assertEquals("{\"三角形的三边关系\":100,\"三角形的内角和\":50}", report.get("graspRate").toString());
        assertEquals("{\"概念\":0,\"计算\":1,\"推理\":0}", report.get("errorFrequency").toString());
        // The paper's 30-minute clock ends with the submitted test: no time-out prompt comes later.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        // If the clock still ran, a time-out dialog holding dialog_tv_content would have been
        // shown by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.dialog_tv_content));
        }
    }

    @Test
    public void theSelfTestClockEndsAtTheTimeOut() throws Exception {
        loginWithASelfTestTextbook("13800000001");
        SelfTestActivity test = paper("paper8a12");
        TextView clock = test.findViewById(R.id.textView_moldtime);
        // paper waited for the first question, so the clock shows its starting value and has not
        // ticked yet.
        assertEquals("00:30", clock.getText().toString());
        // half a minute past the last tick
        ShadowLooper.idleMainLooper(30 * 60 + 30, TimeUnit.SECONDS);
        assertEquals("00:00", clock.getText().toString());
        assertEquals("您未在规定时间内做完试卷，确定返回试卷列表页面！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_content)).getText().toString());
        // The prompt closes the test 15 seconds later, and no tick of its clock is left to come.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(test.isFinishing());
        // A next scheduled time of zero means the main looper has no delayed work left, neither a
        // clock tick nor a pending close.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void answersThatFailToGoOutAreSentAgain() throws Exception {
        loginWithASelfTestTextbook("13800000001");
        // Every submit fails until reset, so the answers cannot go out.
        server().fail("POST", "fight/report/submit");
        SelfTestActivity test = paper("paper8a11");
        ViewGroup options = test.findViewById(R.id.ll_options);
        answer(options, "B", "A", "A");
        waitFor(() -> "答案提交失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        // The last question is asked again.
        assertEquals("3/3", ((TextView) test.findViewById(R.id.tv_test_position)).getText().toString());
        // The options are enabled again, so the last question can be answered anew.
        assertTrue(options.getChildAt(0).isEnabled());

        server().reset();
        // Answering question 3 with A again repeats the first test's answers, so equal score and
        // error counts show the resent answers were neither lost nor counted twice.
        answer(options, "A");
        CompleteTestActivity complete = next(CompleteTestActivity.class);
        JsonObject report = server().area(FightApi.class).report(complete.getIntent().getIntExtra("reportId", 0));
        assertEquals(66, report.get("userScore").getAsInt());
        assertEquals("{\"概念\":0,\"计算\":1,\"推理\":0}", report.get("errorFrequency").toString());
    }

    @Test
    public void aTestTypeListThatFailsIsSaid() throws Exception {
        // No login is needed; the failing type list alone must produce the toast.
        server().fail("POST", "fight/test/getTestType");
        Robolectric.buildActivity(ChooseTestActivity.class).setup();
        waitFor(() -> "网络加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pullingThePaperListForAPageWithNoPapersKeepsTheRowsShown() throws Exception {
        loginWithASelfTestTextbook("13800000001");
        // Opens the paper list directly, with the extras its caller would pass.
        Intent unit = new Intent(MyApplication.getInstance(), TestPagerTypeActivity.class)
                .putExtra("volume", "unit8a11").putExtra("type", "单元测试").putExtra("booktype", SELF_TEST_BOOK_TYPE);
        TestPagerTypeActivity papers = Robolectric.buildActivity(TestPagerTypeActivity.class, unit).setup().get();
        waitFor(() -> texts(papers.findViewById(R.id.lv_volume)).contains("三角形单元测试"));
        // The pull asks for a page with no papers; the toast below confirms the empty answer.
        pullDown(papers.findViewById(R.id.refresh_view));
        waitFor(() -> "暂无更多数据 ".equals(ShadowToast.getTextOfLatestToast()));
        // The refresh head closes and the list lays its rows out again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The row is still found by its text after the empty refresh, so the earlier rows were
        // kept.
        tapRow(papers, R.id.lv_volume, "三角形单元测试");
        assertEquals("paper8a11", nextIntent(SelfTestActivity.class).getStringExtra("testCode"));
    }

    @Test
    public void theAnalysisReportIsRefusedUntilWeChatReportsItPaid() throws Exception {
        loginWithASelfTestTextbook("13800000003");
        // Builds the result screen as a submit would start it, for a report with one right answer
        // of three, so no earlier screens are needed.
        Intent submitted = new Intent(MyApplication.getInstance(), TestResultActivity.class)
                .putExtra("reportId", 13).putExtra("rankingNumber", 3).putExtra("totalScore", 100f)
                .putExtra("testCode", "paper8a11").putExtra("userScore", 33).putExtra("totalQuestion", 3)
                .putExtra("falseCount", 2).putExtra("examName", "三角形单元测试").putExtra("userAnswers", "010");
        TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, submitted).setup().get();
        result.findViewById(R.id.ll_tsreport).performClick();
        // The dialog may come only after a request, so its appearance is awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("9.9元打赏即可查看分析报告，点击确定前去支付。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        PayReportActivity pay = next(PayReportActivity.class);
        assertEquals("三角形单元测试学情诊断", ((TextView) pay.findViewById(R.id.tv_cdname)).getText().toString());

        pay.findViewById(R.id.btn_pay).performClick();
        // Runs the work the pay tap posted; with no WeChat client this ends in a toast and no
        // started screen.
        ShadowLooper.idleMainLooper();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(MyApplication.getInstance()).getNextStartedActivity());
        // A pay result forged with no WeChat client opens nothing.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(MyApplication.getInstance(), WXPayEntryActivity.class)
                .putExtra("wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX).putExtra("wxapi_err_code", 0)).setup();
        assertNull(shadowOf(MyApplication.getInstance()).getNextStartedActivity());
        // Opened as a paid order opens it, the report still shows no analysis.
        Intent afterPayment = new Intent(MyApplication.getInstance(), TestReportActivity.class)
                .putExtra("reportId", 0).putExtra("testCode", "paper8a11");
        TestReportActivity unpaid = Robolectric.buildActivity(TestReportActivity.class, afterPayment).setup().get();
        // The adapter is set once the report has loaded, even when it has no rows.
        waitFor(() -> ((ListView) unpaid.findViewById(R.id.lv_test_report)).getAdapter() != null);
        assertEquals(0, ((LinearLayout) unpaid.findViewById(R.id.rl_kg)).getChildCount());
        assertEquals(0, ((ListView) unpaid.findViewById(R.id.lv_test_report)).getAdapter().getCount());

        // Makes the WeChat API see an installed client, so the pay tap now starts WeChat's pay
        // entry screen.
        WXAPIFactory.installClientForTest(MyApplication.getInstance(), true);
        pay.findViewById(R.id.btn_pay).performClick();
        Intent fromWeChat = nextIntent(WXPayEntryActivity.class);
        // The server marks paid the order whose trade number the pay screen saved in preferences,
        // before the pay result is delivered below.
        server().area(FightApi.class).payNoticeForTest(PreferenceUtils.getPrefString(pay, "outTradeNo", null));
        // Delivers WeChat's pay response, built earlier from the started Intent; the entry screen
        // then starts the success screen, which starts the report.
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup();
        next(PaySucressActivity.class);
        TestReportActivity report = next(TestReportActivity.class);
        ListView errors = report.findViewById(R.id.lv_test_report);
        waitFor(() -> errors.getAdapter() != null);

        assertEquals(Arrays.asList("三角形的三边关系", "三角形的内角和"), texts(report.findViewById(R.id.rl_kg)));
        List<String> errorRows = new ArrayList<>();
        for (int i = 0; i < errors.getAdapter().getCount(); i++) {
            ErrorFrequencyBean row = (ErrorFrequencyBean) errors.getAdapter().getItem(i);
            // Each row joins an error category with its count, as the stored report lists them.
            errorRows.add(row.getKey() + row.getValue());
        }
        assertEquals(Arrays.asList("概念2", "计算0", "推理1"), errorRows);
        View chart = report.findViewById(R.id.chart1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            labels.add(drawn.getDrawnTextEvent(i).text);
        }
        // The chart draws exactly two labels, a percentage and an empty one.
        assertEquals(Arrays.asList("50%", ""), labels);
    }

    @Test
    public void myReportsArePagedOpenedAndDeletedTogether() throws Exception {
        MyReportActivity reports = myReports();
        ListView list = reports.findViewById(R.id.lv_myreport);
        pullDown(reports.findViewById(R.id.refresh_view));
        // The eleventh paid report comes with the second page; the unpaid one is never listed.
        waitFor(() -> list.getAdapter().getCount() == 11);

        // Row 0 is the newest report, id 11, as the assert below shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestReportActivity opened = next(TestReportActivity.class);
        assertEquals(11, opened.getIntent().getIntExtra("reportId", 0));
        waitFor(() -> ((ListView) opened.findViewById(R.id.lv_test_report)).getAdapter() != null);
        assertEquals(Arrays.asList("全等三角形的判定", "角平分线的性质"), texts(opened.findViewById(R.id.rl_kg)));

        // The right header button switches the list to select mode, so the two row taps below
        // select reports 11 and 10 instead of opening them.
        reports.findViewById(R.id.base_btn_right).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        reports.findViewById(R.id.btn_del).performClick();
        // Eleven rows less the two deleted leave nine.
        waitFor(() -> list.getAdapter().getCount() == 9);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(server().area(FightApi.class).report(11));
        assertNull(server().area(FightApi.class).report(10));
        // Report 9 was not selected and stays on the server.
        assertEquals(9, server().area(FightApi.class).report(9).get("reportId").getAsInt());
    }

    @Test
    public void aDeleteTheServerFailsKeepsTheReportsAndSaysSo() throws Exception {
        MyReportActivity reports = myReports();
        ListView list = reports.findViewById(R.id.lv_myreport);
        server().fail("POST", "fight/report/deleteReport");
        reports.findViewById(R.id.base_btn_right).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        reports.findViewById(R.id.btn_del).performClick();
        waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete leaves all ten rows of the first page.
        assertEquals(10, list.getAdapter().getCount());
    }

    /** Opens my reports for a user with eleven paid reports, once the first page of ten is in. */
    private static MyReportActivity myReports() throws Exception {
        login("13800000002", "123456");
        MyReportActivity reports = Robolectric.buildActivity(MyReportActivity.class).setup().get();
        ListView list = reports.findViewById(R.id.lv_myreport);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        return reports;
    }

    /** Logs in a grade 8 maths user whose textbook is one the self-test is offered for. */
    private static void loginWithASelfTestTextbook(String mobile) throws Exception {
        // The account's first config gets the self-test book type before login, so the login picks
        // it up.
        server().area(AccountApi.class).configs(mobile).get(0).getAsJsonObject().addProperty("bookType", SELF_TEST_BOOK_TYPE);
        login(mobile, "123456");
        // The self-test screens read grade and subject from these preferences.
        PreferenceUtils.setPrefString(MyApplication.getInstance(), "default_grade_code", "grade8");
        PreferenceUtils.setPrefString(MyApplication.getInstance(), "default_subject_code", "math");
    }

    /** Opens this self-test paper as its list does and waits for its first question. */
    private static SelfTestActivity paper(String testCode) throws Exception {
        Intent open = new Intent(MyApplication.getInstance(), SelfTestActivity.class).putExtra("testCode", testCode);
        SelfTestActivity test = Robolectric.buildActivity(SelfTestActivity.class, open).setup().get();
        ViewGroup options = test.findViewById(R.id.ll_options);
        waitFor(() -> options.getChildCount() > 0);
        return test;
    }

    /** Taps, question after question, the option with each of these keys. */
    private static void answer(ViewGroup options, String... keys) {
        for (String key : keys) {
            for (int i = 0; i < options.getChildCount(); i++) {
                // Options are matched by the label on their btn_option, not by position, and break
                // stops after one tap per key.
                if (key.equals(((TextView) options.getChildAt(i).findViewById(R.id.btn_option)).getText().toString())) {
                    options.getChildAt(i).performClick();
                    break;
                }
            }
        }
    }

    /** Waits for the screen the app starts next, checks that it is of this type, and returns its Intent. */
    private static Intent nextIntent(Class<? extends Activity> type) throws Exception {
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the Intent it found; getNextStartedActivity
        // hands each started Intent out only once.
        waitFor(() -> (started[0] = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Starts the screen the app starts next, as Android would. */
    private static <T extends Activity> T next(Class<T> type) throws Exception {
        // setup runs the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    /** Waits for the list's rows and taps the one showing this text. */
    private static void tapRow(Activity screen, int listId, String text) throws Exception {
        ListView list = screen.findViewById(listId);
        waitFor(() -> texts(list).contains(text));
        // The text's index among all TextViews serves as the row position, so each row must hold
        // exactly one TextView and be laid out as a child.
        int row = texts(list).indexOf(text);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** The texts of the TextViews in this view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth-first, so texts come out in layout order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A finger drags the list down far beyond the refresh head and lets go. */
    private static void pullDown(View layout) {
        // All three events share one time stamp; down at y 10 and up at y 400 make a 390-pixel
        // drag.
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
