/*
 * Lists contacts that have a phone number, read first from the contacts provider and then from the
 * SIM card, and lets the user toggle rows. Tapping the invite row starts GetMessageAsync to fetch
 * the invitation text; its result goes to sendMessage, which gathers the selected numbers, posts
 * an add-friend request through InviteAsyn and opens the system SMS composer with the text and
 * numbers. status runs in parallel with contacts_list by index, and each tap updates both status
 * and the adapter's selected map.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.adapter.InviteFriendAdapter;
import com.valtetro.goodstudent.middle.bean.ContactsBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:邀请好友界面
 * <p/>
 * Description: 获取手机联系人信息，然后将他添加为好友。需要接口HttpUtils.doPost
 */

public class InviteFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView_invite_friend;
	private List<ContactsBean> contacts_list;
	/**
	 * status[i] is true when contact i is selected; it is sized from the list in initData, so it
	 * must be rebuilt whenever contacts_list changes.
	 */
	private boolean[] status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_invite_friend);
		initView();
	}

	private void initView() {

		setTitle(R.string.title_activity_invite_friend); // 设置标题
		getBtn_Left().setOnClickListener(this);

		listView_invite_friend = (ListView) findViewById(R.id.listView_invite_friend);
		RelativeLayout rl_invite_friend = (RelativeLayout) findViewById(R.id.rl_invite_friend);
		rl_invite_friend.setOnClickListener(this);

		contacts_list = new ArrayList<ContactsBean>();
		// Phone contacts come first, then SIM contacts; getSIMContacts returns null when its query
		// yields no cursor, hence the check.
		if (getPhoneContacts(InviteFriendActivity.this) != null) {
			contacts_list.addAll(getPhoneContacts(InviteFriendActivity.this));
		}
		if (getSIMContacts() != null) {
			contacts_list.addAll(getSIMContacts());
		}
		initData(contacts_list);
		
		// The invite row is made visible only when at least one contact was found.
		if(contacts_list.size()>0){
			rl_invite_friend.setVisibility(View.VISIBLE);
		}

	}

	private void initData(List<ContactsBean> list) {
		status = new boolean[list.size()];
		final InviteFriendAdapter adapter = new InviteFriendAdapter(
				InviteFriendActivity.this, list);
		listView_invite_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the selection of the tapped row and mirrors it into the map returned by
				// InviteFriendAdapter.getSelectedMap().
				if (status[position]) {
					status[position] = false;
				} else {
					status[position] = true;
				}
				InviteFriendAdapter.getSelectedMap().put(position,
						status[position]);

				adapter.notifyDataSetChanged();
			}
		});

		adapter.notifyDataSetChanged();
		listView_invite_friend.setAdapter(adapter);
	}

	// 封装json字符串
	private String jsonAsyn(String friends) {
		// Body for the add-friend post built from Constant.userInfo; the semicolon-joined numbers
		// are sent '&'-joined, so "111;222" becomes "111&222". A JSONException leaves s null.
		JSONObject jsonObject = new JSONObject();
		String s = null;
		try {
			jsonObject.put("username", Constant.userInfo.userName);
			jsonObject.put("mobile", Constant.userInfo.mobile);
			jsonObject.put("email", Constant.userInfo.email);
			jsonObject.put("friends", friends.replace(";", "&"));
			s = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;

	}

	private void sendMessage(String message) {
		// Example: numbers 111 and 222 selected give "111;222;", the trailing ';' is cut to
		// "111;222", which is the SMS address while the post body gets "111&222". With nothing
		// selected only a toast is shown.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contacts_list.size(); i++) {
			if (status[i] == true) {
				sb.append(contacts_list.get(i).getPhoneNum() + ";");
			}
		}
		if (sb.length() > 0) {
			String mobile = sb.substring(0, sb.length() - 1);
			String json = jsonAsyn(mobile);
			// The post runs in the background and the SMS composer opens at once without waiting
			// for its result.
			new InviteAsyn().execute(json);
			// 调用系统发送短信
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("address", mobile);
			intent.putExtra("sms_body", message);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		} else {
			MyToast.showShort(InviteFriendActivity.this, "请选择好友");
		}

	}

	/**
	 * Fetches the invitation text. onPostExecute runs on the main thread and passes the "msg"
	 * field to sendMessage. A network failure shows a toast, a JSON failure is only logged, and
	 * nothing is sent.
	 */
	class GetMessageAsync extends AsyncTask<String, Void, Boolean> {
		/**
		 * Raw response body, set on the worker thread and parsed in onPostExecute.
		 */
		String messge;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				messge = HttpUtils.get(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jsonObject = new JSONObject(messge);
					sendMessage(jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				MyToast.showShort(InviteFriendActivity.this, "邀请失败");
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish(); // 返回
			break;
		case R.id.rl_invite_friend:
			// The invitation text is fetched first; sending happens only once it arrives.
			new GetMessageAsync().execute(Constant.POST_IP+ "xbplan/myxbplan/addfriendmsg.json");

			break;

		}
	}

	class InviteAsyn extends AsyncTask<String, Void, Boolean> {
		/**
		 * Stays null when doPost throws, which is reported as false and never read.
		 */
		String respon = null;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				respon = HttpUtils.doPost(Constant.POST_IP
						+ "xbplan/myxbplan/addfriend.json", params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Any response containing "success" anywhere counts as accepted; any other text
				// shows the failure toast.
				if(respon.contains("success")){
					MyToast.showShort(InviteFriendActivity.this, "正在申请添加好友");
				}else{
					MyToast.showShort(InviteFriendActivity.this, "邀请失败");
				}
			} else {
				MyToast.showShort(InviteFriendActivity.this, "邀请失败");
			}
			super.onPostExecute(result);
		}
	}

	/** 获取库Phon表字段 **/

	public List<ContactsBean> getPhoneContacts(Context context) {
		// Walks all contacts sorted by display name with localized collation, queries the Phone
		// table by contact id and keeps only the first number; contacts without one are skipped,
		// and a continue inside the do-while still reaches moveToNext.
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		Cursor c = context.getContentResolver()
				.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
						ContactsContract.Contacts.DISPLAY_NAME
								+ " COLLATE LOCALIZED ASC");
		if (c.moveToFirst()) {
			do {
				String contactId = c.getString(c
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = c.getString(c
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				int phoneCount = c
						.getInt(c
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				String phoneNumber = null;
				// The per-contact phone query runs only when HAS_PHONE_NUMBER is above zero;
				// otherwise phoneNumber stays null and the contact is skipped.
				if (phoneCount > 0) {
					Cursor phones = context.getContentResolver().query(
							Phone.CONTENT_URI,
							null,
							Phone.CONTACT_ID + " = " + contactId, null, null);

					if (phones.moveToFirst()) {
						phoneNumber = phones
								.getString(phones
										.getColumnIndex(Phone.NUMBER));
					}
					// Each per-contact cursor is closed before moving to the next contact.
					phones.close();
				}
				// 没有电话号码的联系人不能邀请，跳过
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				ContactsBean cmb = new ContactsBean();
				cmb.setUserName(name);
				cmb.setPhoneNum(phoneNumber);
				list.add(cmb);
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/** 获取库SIM表字段 **/
	private List<ContactsBean> getSIMContacts() {
		// SIM卡联系人的Uri
		Uri URI = null;
		// Stays null when the SIM query returns no cursor, letting callers tell that apart from an
		// empty SIM list.
		List<ContactsBean> list = null;
		// 联系人的姓名
		int PHONES_DISPLAY_NAME_INDEX = 0;
		// 联系人的电话号码
		int PHONES_NUMBER_INDEX = 1;
		// SIM contacts are read from this provider, with columns taken by fixed position: 0 for
		// the name and 1 for the number.
		URI = Uri.parse("content://icc/adn");
		List<ContactsBean> simList = new ArrayList<ContactsBean>();
		Cursor phoneCursor = getContentResolver().query(URI, null, null,
				null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				ContactsBean simInfo = new ContactsBean();
				// 取得电话号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// Entries without a number are skipped, matching the rule for phone contacts.
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 取得联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				simInfo.setPhoneNum(phoneNumber);
				simInfo.setUserName(contactName);
				simList.add(simInfo);
			}
			phoneCursor.close();
			list = simList;
		}
		return list;
	} 
}
