/*
 * Base for the tests that start the app as Android does against the shared StandInServer: it gives
 * access to the server, a polling wait that pumps the main looper, helpers that log in or store a
 * first-run configuration directly, and an After step that clears the app's static state so one
 * test does not leak into the next.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.fail;

import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtetro.goodstudent.middle.db.SQLiteOpenHelper;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.ui.BaseActivity;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.LoginTask;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Base of the job tests: the application has started as Android starts it, against the stand-in
 * server, which holds its seed data.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /**
     * One server for the whole JVM; AppTestRunner resets it to seed data before each test.
     */
    protected static StandInServer server() {
        return StandInServer.shared();
    }

    /** Runs the main looper while background tasks work, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass runs due main-looper work, such as AsyncTask results and posted toasts, then
        // checks the condition and sleeps 10 ms so background threads can progress; the deadline
        // is 10 s from the call.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
        }
        // Reached only when no pass saw the condition hold.
        fail("condition not met in 10 s");
    }

    /**
     * Logs in as the app does at start when an account is saved (util/LoginTask with the body
     * MyApplication builds) and returns once the login chain has set Constant.userInfo.
     */
    protected static void login(String mobile, String password) throws Exception {
        // Builds the same request body the app sends at start; LoginTask also takes the mobile and
        // password to store after success.
        JSONObject body = new JSONObject();
        body.put("ip", HttpUtils.getLocalIpAddress());
        body.put("loginSystem", Build.VERSION.RELEASE);
        body.put("loginDevice", Build.MODEL);
        body.put("password", password);
        body.put("userName", mobile);
        new LoginTask(MyApplication.getInstance()).execute(body.toString(), mobile, password);
        // Constant.userInfo is the last thing the login chain sets, so its presence means the
        // chain has finished.
        waitFor(() -> Constant.userInfo != null);
    }

    /**
     * Stores what a finished first run stores, once the base data is in: the default grade and
     * subject, and the saved textbook version of that subject.
     */
    protected static void configure(String grade, String subject, String bookType, String bookTypeName) throws Exception {
        // Waits until the grade's subjects exist locally, so the stored defaults point at data
        // that is already there.
        waitFor(() -> !Stage_Grade_Service.getInstance().getAllSubject(grade).isEmpty());
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "default_grade_code", grade);
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "default_subject_code", subject);
        Stage_Grade_Service.getInstance().insertUserConfig(grade, subject, bookType, bookTypeName, 1);
    }

    /** The app keeps state in statics, which outlive one test's application in the sandbox. */
    @After
    public void forgetStaticState() throws Exception {
        // Pending main-thread work runs first, so it acts on this test's state instead of touching
        // the cleared statics later.
        ShadowLooper.idleMainLooper();
        Constant.userLogin = null;
        Constant.userInfo = null;
        Constant.auto_code = null;
        // Clearing these singletons makes the next test's application open a new database helper
        // instead of reusing this one.
        clear(SQLiteOpenHelper.class, "instance");
        clear(Stage_Grade_Service.class, "instance");
        BaseActivity.mListeners.clear();
        // Destroying the loader lets the next application initialise it again.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Sets a static field to null by reflection, including private ones; a wrong name throws
     * NoSuchFieldException and fails the test.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
