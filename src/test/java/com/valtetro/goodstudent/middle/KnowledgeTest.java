/*
 * Drives the knowledge-point screens under Robolectric against the backend reached through
 * server(). Each test builds an activity, then uses waitFor to poll until its asynchronous load
 * shows up. It then clicks rows or buttons and checks the Intent the screen starts, or the toast
 * it shows. The shown and row helpers inflate rows straight from the list's adapter rather than
 * reading laid-out children, so they work even though a test's ListView is never measured. video()
 * is the shared way to open the video screen with a chosen exercise level once its load has
 * settled.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.valtetro.goodstudent.middle.bean.KnowledgeEntity;
import com.valtetro.goodstudent.middle.bean.VideoEntity;
import com.valtetro.goodstudent.middle.bean.XBaBean;
import com.valtetro.goodstudent.middle.ui.ChartView;
import com.valtetro.goodstudent.middle.ui.ExerciseActivity;
import com.valtetro.goodstudent.middle.ui.HorizontalListView;
import com.valtetro.goodstudent.middle.ui.KnowledgeTreeActivity;
import com.valtetro.goodstudent.middle.ui.KnowledgeVideoActivity;
import com.valtetro.goodstudent.middle.ui.SynchronousCounsellingActivity;
import com.valtetro.goodstudent.middle.ui.VideoPlayActivity;
import com.valtetro.goodstudent.middle.ui.WeakItemActivity;
import com.valtetro.goodstudent.middle.ui.WeakKnowledgeActivity;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.valtetro.goodstudent.middle.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BaseApi;

public class KnowledgeTest extends AppTest {

    /**
     * Textbook version id passed both to configure and to pointsOfDay, so the screen's request and
     * the test's own query of the expected points use the same key.
     */
    private static final String PEP = "917c61c4941e4b978a0a3fd3073c435d";

    @Test
    public void treeExpandsAndCollapsesChaptersAndAPointsMenuOpensItsVideoOrExercise() throws Exception {
        // Set before the activity is built, so the tree starts with grade 8 maths in this
        // textbook.
        configure("grade8", "math", PEP, "人教版");
        KnowledgeTreeActivity tree = Robolectric.buildActivity(KnowledgeTreeActivity.class).setup().get();
        ListView list = (ListView) tree.findViewById(R.id.lv_content);
        List<String> chapters = Arrays.asList("第十一章 三角形", "第十二章 全等三角形", "第十四章 整式的乘法与因式分解",
                "第十七章 勾股定理", "第十九章 一次函数");
        // Collapsed, the list holds only the five chapter rows; the loop keeps polling until the
        // asynchronous load has filled the adapter with exactly these.
        waitFor(() -> chapters.equals(shown(list)));
        // Row 0 is a chapter row, and a chapter row keeps its video/exercise menu hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_meau).getVisibility());

        // Expanding chapter 0 inserts its two points at positions 1 and 2, which pushes the next
        // chapter to position 3.
        shadowOf(list).performItemClick(0);
        assertEquals(Arrays.asList("第十一章 三角形", "与三角形有关的线段", "三角形的内角与外角", "第十二章 全等三角形"),
                shown(list).subList(0, 4));
        // Point rows, unlike chapter rows, show the menu.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layout_meau).getVisibility());

        // Row 2 is the chapter's second point, so the video screen receives code m8k1102 rather
        // than m8k1101.
        row(list, 2).findViewById(R.id.layout_video).performClick();
        Intent video = shadowOf(tree).getNextStartedActivity();
        assertEquals(KnowledgeVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("m8k1102", ((KnowledgeEntity) video.getSerializableExtra("Knowledge")).getCode());

        // Logged out, the exercise is offered unrecorded ("继续") or after logging in.
        row(list, 1).findViewById(R.id.layout_test).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cannel).performClick();
        // The exercise came from row 1, the first point, so it carries m8k1101 and starts at level
        // 1.
        Intent exercise = shadowOf(tree).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals("m8k1101", ((KnowledgeEntity) exercise.getSerializableExtra("Knowledge")).getCode());
        assertEquals(1, exercise.getIntExtra("difficultyLevel", 0));

        // A second tap on the expanded chapter removes its point rows again, which restores the
        // original five.
        shadowOf(list).performItemClick(0);
        assertEquals(chapters, shown(list));
    }

    @Test
    public void videoPlaysOnWifiAndIsBlockedOffWifiWhenTheSettingSaysSo() throws Exception {
        // Only code and name are set; the screen loads the description and video for this code
        // itself.
        KnowledgeEntity point = new KnowledgeEntity();
        point.setCode("m8k1101");
        point.setName("与三角形有关的线段");
        KnowledgeVideoActivity knowledge = Robolectric.buildActivity(KnowledgeVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KnowledgeVideoActivity.class).putExtra("Knowledge", point)).setup().get();
        TextView description = (TextView) knowledge.findViewById(R.id.tv_video_desc);
        // The description arrives asynchronously, so waiting on it shows the video lookup has
        // answered.
        waitFor(() -> description.getText().toString().startsWith("认识三角形的边"));
        View start = knowledge.findViewById(R.id.ib_video_play);
        assertEquals(View.VISIBLE, start.getVisibility());

        // With Wi-Fi required and the shadow network not on Wi-Fi, the click must start nothing
        // and only toast.
        PreferenceUtils.setPrefBoolean(knowledge, "video_wifi_use", true);
        start.performClick();
        assertNull(shadowOf(knowledge).getNextStartedActivity());
        // The toast is posted to the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前非WIFI网络，若想观看视频请在设置中修改配置", ShadowToast.getTextOfLatestToast());

        // a device with no mobile radio, off Wi-Fi, is off Wi-Fi too
        ConnectivityManager network = (ConnectivityManager) knowledge.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the mobile network checks the other branch: no network info at all still counts
        // as off Wi-Fi.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Without the reset, the first toast would satisfy the next assertion even if no new one
        // were shown.
        ShadowToast.reset();
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前非WIFI网络，若想观看视频请在设置中修改配置", ShadowToast.getTextOfLatestToast());

        // A connected Wi-Fi network now satisfies the setting, so the same click starts the
        // player.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start.performClick();
        Intent next = shadowOf(knowledge).getNextStartedActivity();
        String url = ((VideoEntity) next.getSerializableExtra("VIDEO_ENTIVY")).getUrl();
        // The URL is the server base plus the file path and the point's code with .mp4.
        assertEquals(server().baseUrl() + "main/wevideo/file/m8k1101.mp4", url);

        // ShadowMediaPlayer fails to prepare an unknown data source; this registers a 90000 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 0));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, next).setup().get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.mSurfaceView);
        // The fake surface holder never calls its callbacks itself, so surfaceCreated is fired by
        // hand to let the player attach its display and prepare.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Once prepared, the spinner is hidden and the seek bar spans the full 90000 ms.
        assertEquals(View.GONE, player.findViewById(R.id.pb).getVisibility());
        assertEquals(90000, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());
        ImageView play = (ImageView) player.findViewById(R.id.play);
        // Playback starts at once and shows the pause icon; one tap pauses and swaps in the play
        // icon.
        assertEquals(R.drawable.btn_video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.btn_video_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aVideoThatFailedToLoadOffersNoShare() throws Exception {
        // Every video lookup by code fails, whatever the code.
        server().fail("GET", "main/wevideo/get/byknowledgecode/.*");
        KnowledgeVideoActivity knowledge = video(1);
        // Without a loaded video there is nothing to share, so the right title button stays
        // hidden.
        assertEquals(View.GONE, knowledge.findViewById(R.id.base_btn_right).getVisibility());
    }

    @Test
    public void aHarderExerciseOfferedLoggedOutClosesTheVideoOnlyOnceTheUserContinues() throws Exception {
        KnowledgeVideoActivity knowledge = video(2);
        knowledge.findViewById(R.id.btn_exercise).performClick();
        // Logged out, the click only opens the choice dialog; the video screen must not close yet.
        assertFalse(knowledge.isFinishing());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cannel).performClick();
        Intent exercise = shadowOf(knowledge).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        // The exercise keeps the level the video screen was opened with.
        assertEquals(2, exercise.getIntExtra("difficultyLevel", 0));
        assertTrue(knowledge.isFinishing());
    }

    @Test
    public void synchronousCounsellingShowsTheDaysPointsAndOpensTheirVideosAndTheTree() throws Exception {
        configure("grade8", "math", PEP, "人教版");
        SynchronousCounsellingActivity tutoring = Robolectric.buildActivity(SynchronousCounsellingActivity.class).setup().get();
        List<String> today = new ArrayList<>();
        // The expected names come straight from the backend for today's date, so the test follows
        // whatever the seed data holds for the day.
        for (JsonElement point : server().area(BaseApi.class).pointsOfDay("math", "grade8", PEP, TimeUtil.getDate_MD(), 30)) {
            today.add(point.getAsJsonObject().get("name").getAsString());
        }
        ListView list = (ListView) tutoring.findViewById(R.id.lv_knowledges);
        // The non-empty check stops an empty screen from matching an empty expectation.
        waitFor(() -> !today.isEmpty() && today.equals(shown(list, R.id.tv_knowledge)));
        // The title joins the subject's display name with the screen's name.
        assertEquals("数学 | 同步辅导", ((TextView) tutoring.findViewById(R.id.activity_title)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent video = shadowOf(tutoring).getNextStartedActivity();
        assertEquals(KnowledgeVideoActivity.class.getName(), video.getComponent().getClassName());
        // A row opens the video of exactly that point, matched here by name.
        assertEquals(today.get(0), ((KnowledgeEntity) video.getSerializableExtra("Knowledge")).getName());
        tutoring.findViewById(R.id.rl_other_knowledges).performClick();
        // The link below the list opens the full tree.
        assertEquals(KnowledgeTreeActivity.class.getName(), shadowOf(tutoring).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weakKnowledgeScreensOpenWithEmptyLists() throws Exception {
        configure("grade8", "math", PEP, "人教版");
        WeakKnowledgeActivity weak = Robolectric.buildActivity(WeakKnowledgeActivity.class).setup().get();
        // Title and list are checked with no weak points recorded, so both lists come up empty.
        assertEquals("薄弱知识点", ((TextView) weak.findViewById(R.id.activity_title)).getText().toString());
        assertEquals(0, ((ListView) weak.findViewById(R.id.listView_weak_knowledge)).getCount());

        // The extras pick the entry at position 0 and give the title the item screen shows.
        Intent open = new Intent(weak, WeakItemActivity.class).putExtra("position", 0).putExtra("title", "三角形");
        WeakItemActivity item = Robolectric.buildActivity(WeakItemActivity.class, open).setup().get();
        assertEquals("三角形", ((TextView) item.findViewById(R.id.activity_title)).getText().toString());
        assertEquals(0, ((ListView) item.findViewById(R.id.listView_weak_item)).getCount());
        HorizontalListView subjects = (HorizontalListView) item.findViewById(R.id.htlv_weak_item);
        // The subject strip's first chip is maths and starts selected, even with nothing listed.
        TextView math = (TextView) subjects.getChildAt(0).findViewById(R.id.tv_knowledge);
        assertEquals("数学", math.getText().toString());
        assertTrue(math.isSelected());
    }

    @Test
    public void chartDrawsThePlanAndATapOnAKnowledgePointOpensItsExercise() throws Exception {
        // A bare Activity is enough as host; the chart starts the exercise through the context it
        // is given.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Two plans with current timestamps, each sent as a string as the bean's JSON carries it.
        List<XBaBean> plans = JsonUtil.jsonToList("[{\"knowledge\":\"与三角形有关的线段\",\"knowledge_Y\":\"三角形的线段\","
                + "\"knowledgeCode\":\"m8k1101\",\"getcolor\":\"green\",\"time\":\"" + System.currentTimeMillis() + "\"},"
                + "{\"knowledge\":\"勾股定理\",\"knowledge_Y\":\"勾股定理\",\"knowledgeCode\":\"m8k1701\",\"getcolor\":\"red\",\"time\":\""
                + System.currentTimeMillis() + "\"}]", XBaBean.class);
        ChartView chart = new ChartView(host, plans);

        // A real bitmap-backed canvas, so that ShadowCanvas records each drawText call made on it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        // Only the two labels are drawn as text, and in list order.
        assertEquals(2, drawn.getTextHistoryCount());
        assertTrue(drawn.getDrawnTextEvent(0).text.contains("三角形"));
        assertEquals("勾股定理", drawn.getDrawnTextEvent(1).text);

        // The tap lands at x 100, y 124, which falls on the second plan, as the assertions below
        // confirm.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 46 + 73 + 5, 0));
        Intent exercise = shadowOf(host).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        KnowledgeEntity point = (KnowledgeEntity) exercise.getSerializableExtra("Knowledge");
        assertEquals("m8k1701", point.getCode());
        assertEquals("勾股定理", point.getName());
        // The chart gives no level of its own, so the exercise opens at level 1.
        assertEquals(1, exercise.getIntExtra("difficultyLevel", 0));
    }

    /** Opens the video screen of a knowledge point with this exercise level, once its video has loaded or failed. */
    private static KnowledgeVideoActivity video(int difficultyLevel) throws Exception {
        KnowledgeEntity point = new KnowledgeEntity();
        point.setCode("m8k1101");
        point.setName("与三角形有关的线段");
        // The difficulty extra is passed through unchanged to any exercise this screen later
        // starts.
        KnowledgeVideoActivity video = Robolectric.buildActivity(KnowledgeVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                KnowledgeVideoActivity.class).putExtra("Knowledge", point).putExtra("difficultyLevel", difficultyLevel)).setup().get();
        // The screen shows a dialog while the video loads; its closing marks the request as
        // finished, whether it succeeded or failed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return video;
    }

    private static List<String> shown(ListView list) {
        // Tree rows show their label in treetext.
        return shown(list, R.id.treetext);
    }

    private static List<String> shown(ListView list, int id) {
        List<String> names = new ArrayList<>();
        // Before data arrives the adapter may be null; the helper then answers an empty list so
        // waitFor keeps polling.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row on every call, so a click on it
        // runs the listeners the adapter set on that row.
        return list.getAdapter().getView(position, null, list);
    }
}
