/*
 * Covers the account screens: nickname, profile photo from album or camera, logout, and
 * grade/textbook changes. Each test logs in, drives the screens, and checks the result in three
 * places: the backend's account view from accounts(), the static Constant user objects, and the
 * local Stage_Grade_Service database. Album acts as MediaStore's provider, and its call() files
 * the camera's output file as a new image row. It must be registered with setupContentProvider
 * before any screen queries images. versionsOfGrade9sFirstSubject walks the textbook screen to its
 * version dialog for the two textbook tests.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.bean.StageGradeBean;
import com.valtetro.goodstudent.middle.bean.SubjeEntity;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;
import com.valtetro.goodstudent.middle.ui.MainActivity;
import com.valtetro.goodstudent.middle.ui.ModifyBookTypeActivity;
import com.valtetro.goodstudent.middle.ui.PictureActivity;
import com.valtetro.goodstudent.middle.ui.SelectHeadActivity;
import com.valtetro.goodstudent.middle.ui.UserInfoActivity;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AccountApi;

public class ProfileTest extends AppTest {

    @Test
    public void editTheNickname() throws Exception {
        login("13800000001", "123456");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.rl_nickName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("学霸小明");
        // The positive button saves the nickname; the label changes only after the backend has
        // answered.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView nickName = profile.findViewById(R.id.tv_nickName);
        waitFor(() -> "学霸小明".equals(nickName.getText().toString()));

        assertEquals("学霸小明", accounts().user("13800000001").get("nickName").getAsString());
    }

    @Test
    public void anAlbumPhotoBecomesTheProfileImage() throws Exception {
        login("13800000002", "123456");
        // A real file on Robolectric's external storage, so the upload reads actual bytes that can
        // be compared afterwards.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        byte[] bytes = "a photo taken with the camera".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);
        // Registers Album under MediaStore's authority; the inserted row gives the picker one
        // bucket holding this photo.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.BUCKET_ID, "1");
        image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        image.put(MediaStore.Images.Media.DATA, photo.getPath());
        MyApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The head image opens a popup; its photo item starts the album screen. The first bucket
        // then leads to the image grid, whose first image is confirmed with bt.
        profile.findViewById(R.id.iv_headPortrait).performClick();
        shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        PictureActivity album = Robolectric.buildActivity(PictureActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((GridView) album.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        SelectHeadActivity select = Robolectric.buildActivity(SelectHeadActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        ((GridView) select.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        select.findViewById(R.id.bt).performClick();
        // The select screen finishes once the upload and profile update are done.
        waitFor(select::isFinishing);

        String imagePath = accounts().user("13800000002").get("imagePath").getAsString();
        // The stored path sits under the server's base URL and serves back exactly the written
        // bytes, which shows the file itself was uploaded.
        assertTrue(imagePath, imagePath.startsWith(server().baseUrl() + "upyun/YOUR_UPYUN_BUCKET/test/"));
        assertEquals(imagePath, Constant.userInfo.imagePath);
        try (InputStream stored = new URL(imagePath).openStream()) {
            assertArrayEquals(bytes, stored.readAllBytes());
        }
    }

    @Test
    public void aCameraPhotoIsUploadedThoughTheProfileWasRecreatedMeanwhile() throws Exception {
        login("13800000002", "123456");
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        // Choosing the camera makes the screen file an output path through Album.call, which adds
        // a row; that path is read from the last row.
        controller.get().findViewById(R.id.iv_headPortrait).performClick();
        shadowOf(MyApplication.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        // the camera writes the photo into the file that the media scanner filed for it
        Cursor shot = MyApplication.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        shot.moveToLast();
        byte[] bytes = "a photo taken with the camera".getBytes("UTF-8");
        Files.write(new File(shot.getString(0)).toPath(), bytes);

        // Recreating hands the camera result to a new instance, so the upload must not rely on
        // fields of the instance that started the camera.
        UserInfoActivity profile = controller.recreate().get();
        // A camera that wrote to a given output file returns no data Intent.
        shadowOf(profile).callOnActivityResult(0, Activity.RESULT_OK, null);
        // The wait assumes the account starts with an empty imagePath.
        waitFor(() -> !accounts().user("13800000002").get("imagePath").getAsString().isEmpty());
        try (InputStream stored = new URL(accounts().user("13800000002").get("imagePath").getAsString()).openStream()) {
            assertArrayEquals(bytes, stored.readAllBytes());
        }
    }

    @Test
    public void logOutEndsTheSessionAndForgetsTheAccountState() throws Exception {
        login("13800000001", "123456");
        // Read before logout, since logout must end the session under this code.
        String logCode = Constant.userLogin.getLogCode();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.btn_logout).performClick();
        waitFor(profile::isFinishing);

        // Logout must end the backend session, blank the saved password, drop the local configs
        // and return to the main screen.
        assertNull(accounts().sessionUser(logCode));
        assertEquals("", PreferenceUtils.getPrefString(profile, "user_psd", null));
        assertTrue(Stage_Grade_Service.getInstance().getSubjectWithConfig("grade8").isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeTheGradeAndATextbookAndTheServerKeepsThem() throws Exception {
        login("13800000001", "123456");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.rl_booktype).performClick();
        ModifyBookTypeActivity modify = Robolectric.buildActivity(ModifyBookTypeActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView list = modify.findViewById(R.id.lv_content);
        ListView versions = versionsOfGrade9sFirstSubject(list);
        // After the grade tap the list shows that grade's subjects, so row 0 is the subject whose
        // version was picked.
        String subject = ((SubjeEntity) list.getItemAtPosition(0)).getCode();
        String version = (String) versions.getItemAtPosition(0);
        // Version rows have no radio background until one is chosen; row 1 is checked as a row
        // that was not picked.
        assertNull(((ImageView) versions.getAdapter().getView(1, null, versions).findViewById(R.id.iv_radio)).getBackground());
        // Picking the first version closes the dialog with that choice; the right button then
        // saves.
        versions.performItemClick(null, 0, 0);
        modify.findViewById(R.id.base_btn_right).performClick();
        waitFor(modify::isFinishing);

        assertEquals("grade9", accounts().user("13800000001").get("gradeCode").getAsString());
        assertEquals("grade9", Constant.userInfo.gradeCode);
        List<String> configs = new ArrayList<>();
        accounts().configs("13800000001").forEach(config -> configs.add(config.getAsJsonObject().get("grade").getAsString()
                + " " + config.getAsJsonObject().get("subject").getAsString() + " " + config.getAsJsonObject().get("bookTypeName").getAsString()));
        // The earlier grade 8 config is kept and the new grade 9 one is added after it.
        assertEquals(Arrays.asList("grade8 math 人教版", "grade9 " + subject + " " + version), configs);
    }

    @Test
    public void aTextbookSaveWhoseConfigsTheServerFailedToStoreIsToldAndKeepsTheGrade() throws Exception {
        login("13800000001", "123456");
        // The batch config create fails, so the save cannot complete.
        server().fail("POST", "main/my/initinfo/muti/create.json");
        // Waits until the grade data has loaded locally, so the screen lists more than one grade.
        waitFor(() -> Stage_Grade_Service.getInstance().getAllStage().size() > 1);
        ModifyBookTypeActivity modify = Robolectric.buildActivity(ModifyBookTypeActivity.class).setup().get();
        versionsOfGrade9sFirstSubject(modify.findViewById(R.id.lv_content)).performItemClick(null, 0, 0);
        modify.findViewById(R.id.base_btn_right).performClick();

        waitFor(() -> "同步教材信息失败...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        // On failure the screen stays open and the backend keeps grade 8.
        assertEquals("grade8", accounts().user("13800000001").get("gradeCode").getAsString());
    }

    /** Taps grade 9 and then its first subject in the textbook screen's list; returns the versions the dialog offers. */
    private static ListView versionsOfGrade9sFirstSubject(ListView list) throws Exception {
        int grade9 = 0;
        // Linear search for the grade9 row by its code.
        while (!"grade9".equals(((StageGradeBean) list.getItemAtPosition(grade9)).getGradeCode())) {
            grade9++;
        }
        // Tapping the grade swaps the list to its subjects; tapping row 0 then opens the version
        // dialog.
        list.performItemClick(null, grade9, grade9);
        list.performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
    }

    private static AccountApi accounts() {
        return server().area(AccountApi.class);
    }

    /** The device's photo album: MediaStore's images as a camera app inserts them. */
    public static class Album extends ContentProvider {
        /**
         * Rows held in memory, in insertion order.
         */
        private final List<ContentValues> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // _ID is the 1-based insertion index: the third insert gets id 3, and its Uri ends in
            // 3.
            values.put(MediaStore.Images.Media._ID, images.size() + 1);
            images.add(values);
            return ContentUris.withAppendedId(uri, images.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the external images Uri has rows; any other Uri gets an empty cursor with the
            // requested columns.
            for (ContentValues image : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images : new ArrayList<ContentValues>()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row lacks comes back null.
                    row[i] = image.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /** The media scanner: files the camera's output file as an image and answers its content Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ContentValues image = new ContentValues();
            // arg is the output file path; the new row's Uri is answered under EXTRA_STREAM.
            image.put(MediaStore.Images.Media.DATA, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
