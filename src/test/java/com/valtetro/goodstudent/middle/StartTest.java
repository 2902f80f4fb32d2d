/*
 * Checks that the app's start-up fills the stage, grade and subject tables from the server's seed
 * data, and that a failed fill is retried at the next start. Each test runs against the
 * Application Robolectric has already started, whose start-up requests may still be in flight. So
 * the tests first wait for their effect before reading or resetting anything. The retry test
 * reruns MyApplication.onCreate() with AsyncTasks made synchronous, and uses the grade_db_flag
 * preference to tell a complete fill from a failed one.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtetro.goodstudent.middle.bean.GradeEntity;
import com.valtetro.goodstudent.middle.bean.StageEntity;
import com.valtetro.goodstudent.middle.bean.SubjeEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void startFillsTheBaseTablesFromTheServer() throws Exception {
        final Stage_Grade_Service service = Stage_Grade_Service.getInstance();
        // Waits until grade8 has subjects, which is taken as the sign that loading has finished;
        // the checks below then read the tables without waiting.
        waitFor(() -> !service.getAllSubject("grade8").isEmpty());

        List<StageEntity> stages = service.getAllStage();
        int i = 0;
        // Stages are compared index by index in seed order, so the table must keep the server's
        // order; the size check below catches extra rows.
        for (JsonElement seed : server().seed("stages").getAsJsonArray()) {
            assertEquals(string(seed, "code"), stages.get(i).getCode());
            assertEquals(string(seed, "stageName"), stages.get(i++).getStageName());
        }
        assertEquals(i, stages.size());
        // Grades are only checked for presence under their stageCode, in any order.
        for (JsonElement seed : server().seed("grades").getAsJsonArray()) {
            boolean found = false;
            for (GradeEntity grade : service.getGradeByStage(string(seed, "stageCode"))) {
                found |= grade.getCode().equals(string(seed, "code")) && grade.getGradeName().equals(string(seed, "gradeName"));
            }
            // The seed's code is the failure message, so a failing run names the missing grade.
            assertEquals(string(seed, "code"), true, found);
        }
        for (JsonElement seed : server().seed("subjects").getAsJsonArray()) {
            // A subject's gradeCode is a comma-separated list. For example, "grade7,grade8" gives
            // two lookups, and each grade must list the subject.
            for (String grade : string(seed, "gradeCode").split(",")) {
                boolean found = false;
                for (SubjeEntity subject : service.getAllSubject(grade)) {
                    found |= subject.getCode().equals(string(seed, "code")) && subject.getSubjectName().equals(string(seed, "subjectName"));
                }
                assertEquals(grade + " " + string(seed, "code"), true, found);
            }
        }
    }

    @Test
    public void aStartWhoseBaseDataFailedAsksForItAgainAtTheNextStart() throws Exception {
        MyApplication application = MyApplication.getInstance();
        // Waits for the first start to finish setting the flag, so that run cannot overwrite the
        // reset that follows.
        waitFor(() -> PreferenceUtils.getPrefBoolean(application, "grade_db_flag", false));
        PreferenceUtils.setPrefBoolean(application, "grade_db_flag", false);
        // Only the subject request fails, yet the flag must stay false: a partly loaded start
        // counts as failed.
        server().fail("GET", "main/subject/all");
        // Makes AsyncTask work run inline on this thread, so onCreate's loading is done when it
        // returns. Idling the main looper then runs the results posted back to it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Calling onCreate again on the same Application stands for the next start.
        application.onCreate();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceUtils.getPrefBoolean(application, "grade_db_flag", false));

        // Clears the injected failure, so the retried start succeeds and sets the flag.
        server().reset();
        application.onCreate();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceUtils.getPrefBoolean(application, "grade_db_flag", false));
    }

    private static String string(JsonElement element, String name) {
        // Throws ClassCastException if the element is not an object, and NullPointerException if
        // the name is missing.
        return ((JsonObject) element).get(name).getAsString();
    }
}
