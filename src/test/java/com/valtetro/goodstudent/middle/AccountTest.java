/*
 * Drives login, registration, password reset and password change through the real activities
 * against the account area of StandInServer, checking toasts, saved preferences and what the
 * server holds afterwards. Every test starts from the seed accounts, and each waits on the app's
 * background work with waitFor instead of fixed sleeps.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.ui.AmendAcitivity;
import com.valtetro.goodstudent.middle.ui.FindPassWordActivity;
import com.valtetro.goodstudent.middle.ui.LoginActivity;
import com.valtetro.goodstudent.middle.ui.SignActivity;
import com.valtetro.goodstudent.middle.ui.UserInfoActivity;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;

public class AccountTest extends AppTest {

    /**
     * Textbook version code written into the local config before login; not decoded here.
     */
    private static final String BOOK_TYPE = "917c61c4941e4b978a0a3fd3073c435d";

    @Test
    public void loginMergesTheTextbookConfigsAndTheProfileShowsTheUser() throws Exception {
        // insertUserConfig is only meaningful once the local stage data has more than one entry,
        // so the test waits for it before writing.
        waitFor(() -> Stage_Grade_Service.getInstance().getAllStage().size() > 1);
        // the first run chose English for grade 8 on this device; the server holds the user's Maths
        Stage_Grade_Service.getInstance().insertUserConfig("grade8", "english", BOOK_TYPE, "人教版", 1);
        // setup runs create, start and resume, so the login form is ready to type into.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_login_user, "13800000001");
        type(login, R.id.editText_login_pro, "123456");
        login.findViewById(R.id.imageView_login).performClick();
        // The login screen finishes only after a successful login chain, so this wait marks the
        // end of the whole chain.
        waitFor(login::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", PreferenceUtils.getPrefString(login, "user_account", null));
        assertEquals("grade8", PreferenceUtils.getPrefString(login, "default_grade_code", null));
        // Two configs on the server, English from the device and Maths from the account, show that
        // login merges instead of replacing either side.
        JsonArray configs = accounts().configs("13800000001");
        assertEquals(2, configs.size());
        // subjects keeps the server's order, so this checks the order as well as the contents.
        assertEquals("[\"english\",\"math\"]", subjects(configs));

        // The profile screen reads the logged-in user that the login left behind, so it must be
        // built after the wait above.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("小明", text(profile, R.id.tv_nickName));
        assertEquals("13800000001", text(profile, R.id.tv_account));
        assertEquals("八年级", text(profile, R.id.tv_grade));
    }

    @Test
    public void aWrongPasswordLogsNobodyIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_login_user, "13800000001");
        type(login, R.id.editText_login_pro, "654321");
        login.findViewById(R.id.imageView_login).performClick();
        // Waits for the failure toast instead of isFinishing, since a failed login never finishes
        // the activity.
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        // Neither the in-memory login nor the saved account may be set after a rejected password.
        assertNull(Constant.userLogin);
        assertNull(PreferenceUtils.getPrefString(login, "user_account", null));
    }

    @Test
    public void theNextStartLogsTheSavedAccountIn() throws Exception {
        // Re-running onCreate with a saved account and password reproduces an app start, which
        // logs in by itself.
        MyApplication application = MyApplication.getInstance();
        PreferenceUtils.setPrefString(application, "user_account", "13800000002");
        PreferenceUtils.setPrefString(application, "user_psd", "123456");
        application.onCreate();
        waitFor(() -> Constant.userInfo != null);

        assertEquals("小红", Constant.userInfo.nickName);
        // The server's session for the returned log code must belong to the same user the app now
        // shows.
        assertEquals(Constant.userInfo.code, accounts().sessionUser(Constant.userLogin.getLogCode()));
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        type(sign, R.id.editText_sign_phonenum, "13900000009");
        sign.findViewById(R.id.btn_authCode).performClick();
        // Constant.auto_code is set once the code request has completed, which is when the server
        // has a code to read back.
        waitFor(() -> Constant.auto_code != null);
        String code = accounts().smsCode("13900000009");
        type(sign, R.id.editText_sign_pro, "abc123");
        ((CheckBox) sign.findViewById(R.id.checkBox_sign)).setChecked(true);

        // Picks a six-digit code that surely differs from the real one: "222222" if the real one
        // is "111111", otherwise "111111".
        type(sign, R.id.editText_sign_verify, code.equals("111111") ? "222222" : "111111");
        sign.findViewById(R.id.imageView_sign_suc).performClick();
        waitFor(() -> "验证码输入错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must not create the account.
        assertNull(accounts().user("13900000009"));

        // the code sent to one number registers no other number
        type(sign, R.id.editText_sign_phonenum, "13900000008");
        type(sign, R.id.editText_sign_verify, code);
        // Without this reset the toast from the previous attempt would satisfy the next wait at
        // once, before the second attempt had been answered.
        ShadowToast.reset();
        sign.findViewById(R.id.imageView_sign_suc).performClick();
        waitFor(() -> "验证码输入错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(accounts().user("13900000008"));

        // The right number with its own code now registers and closes the sign-up screen.
        type(sign, R.id.editText_sign_phonenum, "13900000009");
        sign.findViewById(R.id.imageView_sign_suc).performClick();
        waitFor(sign::isFinishing);
        assertEquals("abc123", accounts().user("13900000009").get("password").getAsString());

        // the saved account fills the login screen, and the new user's default textbook lets it finish
        waitFor(() -> Stage_Grade_Service.getInstance().getAllStage().size() > 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing is typed: the account and password saved by registration fill the form.
        login.findViewById(R.id.imageView_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("13900000009", Constant.userInfo.mobile);
    }

    @Test
    public void resetAForgottenPasswordWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_login_user, "13800000003");
        login.findViewById(R.id.textView_login_pro).performClick();
        // The phone number typed on the login screen travels in the Intent that the
        // forgot-password link starts.
        FindPassWordActivity find = Robolectric.buildActivity(FindPassWordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("13800000003", text(find, R.id.editText_change_phone));
        find.findViewById(R.id.btn_authCode).performClick();
        waitFor(() -> Constant.auto_code != null);
        // The code is read from the server, which is what a user would get by SMS.
        type(find, R.id.editText_change_verify, accounts().smsCode("13800000003"));
        type(find, R.id.editText_new_pass, "new456");
        find.findViewById(R.id.imageView_change_ok).performClick();
        waitFor(find::isFinishing);

        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new456", accounts().user("13800000003").get("password").getAsString());
        // The saved password is updated too, so the next automatic login uses the new one.
        assertEquals("new456", PreferenceUtils.getPrefString(find, "user_psd", null));
    }

    @Test
    public void changeThePasswordOnlyWithTheOldOne() throws Exception {
        // Uses the direct login helper, since this test is about changing the password, not the
        // login screen.
        login("13800000001", "123456");
        AmendAcitivity amend = Robolectric.buildActivity(AmendAcitivity.class).setup().get();
        type(amend, R.id.editText_amend_former, "000000");
        type(amend, R.id.editText_amend_newpwd1, "new789");
        type(amend, R.id.editText_amend_newpwd2, "new789");
        amend.findViewById(R.id.imageView_amend_ok).performClick();
        // A wrong old password leaves the server's password unchanged.
        waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", accounts().user("13800000001").get("password").getAsString());

        // The new-password fields keep their values, so only the old password is retyped for the
        // second try.
        type(amend, R.id.editText_amend_former, "123456");
        amend.findViewById(R.id.imageView_amend_ok).performClick();
        waitFor(amend::isFinishing);
        assertEquals("new789", accounts().user("13800000001").get("password").getAsString());
        assertEquals("new789", PreferenceUtils.getPrefString(amend, "user_psd", null));
    }

    /**
     * The account area of the shared server, where tests read users, configs, SMS codes and
     * sessions.
     */
    private static AccountApi accounts() {
        return server().area(AccountApi.class);
    }

    /**
     * Collects the "subject" of each config into a JSON array and prints it, so order and contents
     * are compared as one string.
     */
    private static String subjects(JsonArray configs) {
        JsonArray subjects = new JsonArray();
        configs.forEach(config -> subjects.add(config.getAsJsonObject().get("subject")));
        return subjects.toString();
    }

    /**
     * Sets the text directly, with no key events, which is enough for activities that read the
     * field on click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
