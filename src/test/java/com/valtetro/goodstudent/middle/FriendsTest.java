/*
 * Robolectric tests of the social screens: the ranking list built from study-plan records, the
 * list of study partners, and inviting phone contacts by SMS, which also adds them as friends on
 * the test server. practise posts study-plan records straight to the server's question area, so
 * the rankings have data without going through the app. Contacts is registered under the contacts
 * authority before the invite screen is built, and contact() inserts people through the app's
 * content resolver, so the screen reads exactly what the test put in. rows and text read the shown
 * texts by inflating each row without any layout.
 */
package com.valtetro.goodstudent.middle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valtetro.goodstudent.middle.ui.InviteFriendActivity;
import com.valtetro.goodstudent.middle.ui.RankinglistActivity;
import com.valtetro.goodstudent.middle.ui.WarCasperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.PkApi;
import standin.QuestionApi;

public class FriendsTest extends AppTest {

    @Test
    public void rankingListShowsMyRanksAmongFriendsAndAll() throws Exception {
        // The logged-in user has 1 right answer out of 2, the second user 2 and the third 3, which
        // places this user 2nd among friends and 3rd overall.
        login("13800000001", "123456");
        practise("13800000001", true, false);
        practise("13800000002", true, true);
        practise("13800000003", true, true, true);

        RankinglistActivity ranking = Robolectric.buildActivity(RankinglistActivity.class).setup().get();
        ListView list = ranking.findViewById(R.id.listView_ranking_list);
        waitFor(() -> "2".equals(text(ranking, R.id.textView_friend_pm)) && "3".equals(text(ranking, R.id.textView_all_pm)));
        assertEquals(Arrays.asList("小红", "小明"), rows(list, R.id.textView_item_ranking_user));
        // Row 1, this user's row, carries the marker that picks out the viewer.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.imageView_item_here).getVisibility());

        ranking.findViewById(R.id.rb_ranking_all).performClick();
        // The all-users tab lists all three users, with the most right answers first.
        waitFor(() -> Arrays.asList("小刚", "小红", "小明").equals(rows(list, R.id.textView_item_ranking_user)));
    }

    @Test
    public void studyPartnersAreTheFriendsAndOneself() throws Exception {
        login("13800000001", "123456");
        WarCasperActivity partners = Robolectric.buildActivity(WarCasperActivity.class).setup().get();
        ListView list = partners.findViewById(R.id.listView_war_casper);
        // The adapter is only set once the partner list has arrived.
        waitFor(() -> list.getAdapter() != null);
        // Partners are compared as sets because their order is not fixed; they are the user and
        // that user's one friend.
        assertEquals(new HashSet<>(Arrays.asList("13800000001", "13800000002")), new HashSet<>(rows(list, R.id.textView_item_warcasper)));
        assertEquals(View.VISIBLE, partners.findViewById(R.id.textView_war_friend).getVisibility());
        assertEquals(View.GONE, partners.findViewById(R.id.ll_warCasper_empty).getVisibility());
    }

    @Test
    public void contactsAreInvitedBySmsAndBecomeStudyPartners() throws Exception {
        // This user has no friends yet, so the empty-list layout shows.
        login("13800000003", "123456");
        WarCasperActivity partners = Robolectric.buildActivity(WarCasperActivity.class).setup().get();
        waitFor(() -> ((ListView) partners.findViewById(R.id.listView_war_casper)).getAdapter() != null);
        assertEquals(View.VISIBLE, partners.findViewById(R.id.ll_warCasper_empty).getVisibility());
        partners.findViewById(R.id.base_btn_right).performClick();
        Intent invite = shadowOf(partners).getNextStartedActivity();

        // The provider must be registered before contacts are inserted and before the invite
        // screen queries them.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        contact("小明", "13800000001");
        contact("李华", "13900000009");
        InviteFriendActivity inviting = Robolectric.buildActivity(InviteFriendActivity.class, invite).setup().get();
        ListView contacts = inviting.findViewById(R.id.listView_invite_friend);
        // Rows keep the order in which the contacts were inserted.
        assertEquals(Arrays.asList("小明", "李华"), rows(contacts, R.id.textView_item_contacts));
        View send = inviting.findViewById(R.id.rl_invite_friend);
        assertEquals(View.VISIBLE, send.getVisibility());
        // Sending with nothing selected only raises a toast.
        send.performClick();
        waitFor(() -> "请选择好友".equals(ShadowToast.getTextOfLatestToast()));

        // Selects by position with a null view, so the screen's item listener must not depend on
        // the row view.
        contacts.performItemClick(null, 0, 0);
        contacts.performItemClick(null, 1, 1);
        send.performClick();
        // A one-element array lets the lambda keep the Intent it polled.
        Intent[] sms = new Intent[1];
        waitFor(() -> (sms[0] = shadowOf(inviting).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, sms[0].getAction());
        assertEquals("vnd.android-dir/mms-sms", sms[0].getType());
        // The selected numbers are joined with ";" in the order they were selected.
        assertEquals("13800000001;13900000009", sms[0].getStringExtra("address"));
        assertEquals(server().seed("inviteMessage").getAsString(), sms[0].getStringExtra("sms_body"));
        waitFor(() -> "正在申请添加好友".equals(ShadowToast.getTextOfLatestToast()));
        // Sending the SMS also files both numbers as friends of the inviting user on the server.
        assertEquals(new HashSet<>(Arrays.asList("13800000001", "13900000009")), server().area(PkApi.class).friends("13800000003"));

        // A fresh partner screen fetches the list again and now shows the user plus both invitees.
        WarCasperActivity after = Robolectric.buildActivity(WarCasperActivity.class).setup().get();
        ListView list = after.findViewById(R.id.listView_war_casper);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(new HashSet<>(Arrays.asList("13800000001", "13800000003", "13900000009")),
                new HashSet<>(rows(list, R.id.textView_item_warcasper)));
    }

    @Test
    public void aContactWithoutANumberIsNotInvited() throws Exception {
        login("13800000003", "123456");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // A null number makes the provider report no phone number for this contact.
        contact("王老师", null);
        contact("李华", "13900000009");
        InviteFriendActivity inviting = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        ListView contacts = inviting.findViewById(R.id.listView_invite_friend);
        // Selects every row, including the contact without a number.
        for (int i = 0; i < contacts.getCount(); i++) {
            contacts.performItemClick(null, i, i);
        }
        inviting.findViewById(R.id.rl_invite_friend).performClick();
        Intent[] sms = new Intent[1];
        waitFor(() -> (sms[0] = shadowOf(inviting).getNextStartedActivity()) != null);
        // Only the contact with a number ends up in the SMS address list and in the server's
        // friends.
        assertEquals("13900000009", sms[0].getStringExtra("address"));
        waitFor(() -> "正在申请添加好友".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singleton("13900000009"), server().area(PkApi.class).friends("13800000003"));
    }

    /** Study-plan records of one answer each, as ExerciseActivity sends them for this user. */
    private static void practise(String mobile, boolean... answers) {
        // One record per flag, so the count of true flags is the user's number of right answers.
        for (boolean right : answers) {
            JsonObject plan = new JsonObject();
            plan.addProperty("knowledge", "与三角形有关的线段");
            plan.addProperty("knowledgeCode", "m8k1101");
            plan.addProperty("username", mobile);
            plan.addProperty("mobile", mobile);
            plan.addProperty("grade", "八年级");
            plan.addProperty("subject", "数学");
            plan.addProperty("questionCode", "q1101a");
            plan.addProperty("right", right);
            server().area(QuestionApi.class).plans.add(plan);
        }
    }

    private static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // The number is stored under Phone.NUMBER even though the insert targets the contacts URI,
        // because the provider keeps each whole ContentValues.
        values.put(Phone.NUMBER, number);
        // Goes through the app's resolver, so the insert reaches the provider registered under the
        // contacts authority.
        MyApplication.getInstance().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts that a list's rows show in their view of this id. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The phone's contacts as the invite screen reads them: people with one number each, or none. */
    public static class Contacts extends ContentProvider {
        /**
         * A person's contact id is its 1-based position in this list.
         */
        private final List<ContentValues> people = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            people.add(values);
            // The returned id is the new size, so the first contact gets id 1, matching the _ID
            // that query reports.
            return ContentUris.withAppendedId(uri, people.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.equals(Phone.CONTENT_URI)) {
                // The screen asks for the numbers of one contact: "contact_id = <id>".
                MatrixCursor numbers = new MatrixCursor(new String[] {Phone.NUMBER});
                // Every non-digit is stripped, so "contact_id = 2" becomes 2 and reads person
                // index 1; the selection must contain no digits other than the id.
                numbers.addRow(new Object[] {people.get(Integer.parseInt(selection.replaceAll("\\D", "")) - 1).get(Phone.NUMBER)});
                return numbers;
            }
            // Any other URI returns the contact list with the id, name and has-number columns.
            MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (int i = 0; i < people.size(); i++) {
                // HAS_PHONE_NUMBER is 1 when a number was stored and 0 when it was null.
                contacts.addRow(new Object[] {i + 1, people.get(i).get(ContactsContract.Contacts.DISPLAY_NAME),
                        people.get(i).get(Phone.NUMBER) != null ? 1 : 0});
            }
            return contacts;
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
