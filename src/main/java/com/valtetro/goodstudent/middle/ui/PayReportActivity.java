/*
 * Shows an exam report's price and name from the launching intent and pays for it through the
 * WeChat SDK. initView reads the extras, works out a client IP address and registers the WXAPI. A
 * pay click checks WeChat, turns the price into an integer hundredths amount and runs WXPayTask.
 * That task disables the pay button, posts an order request, stores the returned trade number and
 * test code in preferences, then hands WeChat a PayReq built from the reply.
 */
package com.valtetro.goodstudent.middle.ui;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.middle.MyApplication;
import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.WXPayBean;
import com.valtetro.goodstudent.middle.util.Constant;
import com.valtetro.goodstudent.middle.util.DialogUtil;
import com.valtetro.goodstudent.middle.util.HttpUtils;
import com.valtetro.goodstudent.middle.util.JsonUtil;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

public class PayReportActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_pay;
	private IWXAPI api;
	private String userUniqueId;
	private String examName;
	private String price;
	private String testCode;
	private TextView tv_money;
	private TextView tv_cdname;
	/**
	 * Client IP address sent as spbill_create_ip with the order; set once in initView and read on
	 * the background thread by WXPayTask.
	 */
	private String spbill_create_ip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_pay_report);

		MyApplication.getInstance().addActvity(this);
		MyApplication.getInstance().addFightingActvity(this);

		initView();
	}

	private void initView() {
		setTitle("支付报告费用");
		hideBtnRight();
		getBtn_Left().setOnClickListener(this);

		userUniqueId = Constant.userInfo.code;

		examName = getIntent().getStringExtra("examName");
		testCode = getIntent().getStringExtra("testCode");
		price = getIntent().getStringExtra("price");
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText(price);

		tv_cdname = (TextView) findViewById(R.id.tv_cdname);
		tv_cdname.setText(examName + "学情诊断");
		btn_pay = (Button) findViewById(R.id.btn_pay);

		final boolean wifi = HttpUtils.isWifi(this);
		if (wifi) {
			WifiManager wifiManager = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			spbill_create_ip = intToIp(ipAddress);
		} else {
			spbill_create_ip = HttpUtils.getLocalIpAddress();
		}
		System.out.println(spbill_create_ip + "=====================spbill_create_ip");

		btn_pay.setOnClickListener(this);

		// 初始化一个WXAPI实例，并注册到微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID"); // 第二个参数是指你应用在微信开放平台上的AppID

		api.registerApp("YOUR_WX_APP_ID"); // 将该app注册到微信
	}

	/**
	 * WifiInfo packs the IPv4 address with the first octet in the lowest byte, so the bytes are
	 * read from low to high: 0x0101A8C0 gives 192.168.1.1.
	 */
	private String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.btn_pay:
			if (!api.isWXAppInstalled()) {
				MyToast.show(this, "没有安装微信", Toast.LENGTH_SHORT);
				return;
			}
			if (!api.isWXAppSupportAPI()) {
				MyToast.show(this, "当前版本不支持支付", Toast.LENGTH_SHORT);
				return;
			}
			// Converts the price into an integer count of hundredths, dropping any remainder:
			// "12.5" becomes 1250.0 and then "1250", which is both the total_fee parameter and the
			// POST body.
			float parseFloat = Float.parseFloat(price);
			float j = parseFloat * 100;
			String wxPrice = String.valueOf((int)j);
			new WXPayTask().execute(wxPrice);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// WXPayTask.onPreExecute disables the button and nothing in the task turns it back on, so
		// only returning to this screen, for instance when WeChat hands control back, allows
		// another attempt.
		btn_pay.setEnabled(true);
		btn_pay.setFocusable(true);
	}

	/**
	 * wxPayBean is set in doInBackground and read in onPostExecute; a false result and a null bean
	 * both lead to the same error toast.
	 */
	class WXPayTask extends AsyncTask<String, Void, Boolean> {
		private WXPayBean wxPayBean;

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(PayReportActivity.this,
					"支付中... ");
			btn_pay.setEnabled(false);
			btn_pay.setFocusable(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// Parameters are joined into the query string as they are, and body is the exam
				// name plus the same suffix the screen shows.
				String url = Constant.FIGHT_IP + "weixin/unifyOrder?"
						+ "spbill_create_ip=" + spbill_create_ip
						+ "&total_fee=" + arg0[0] + "&type="
						+ "CHU_ZHONG" + "&testCode=" + testCode
						+ "&body=" + examName + "学情诊断" + "&userUniqueId="
						+ userUniqueId;


				String WXJson = HttpUtils.doPost(url, arg0[0]);
				wxPayBean = JsonUtil.getEntityFromJson(WXJson, WXPayBean.class);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			DialogUtil.closeProgressDialog();
			// Toasts must be shown on the UI thread
			if (!result || wxPayBean == null) {
				MyToast.show(PayReportActivity.this, "数据获取错误", Toast.LENGTH_SHORT);
				super.onPostExecute(result);
				return;
			}
			// The trade number and test code are saved under fixed preference keys so they outlive
			// this activity.
			String outTradeNo = wxPayBean.getOutTradeNo();
			PreferenceUtils.setPrefString(getApplicationContext(), "outTradeNo",
					outTradeNo);
			PreferenceUtils.setPrefString(getApplicationContext(), "testCode", testCode);

			if (api != null) {
				PayReq req = new PayReq();

				req.appId = wxPayBean.getAppid();
				req.partnerId = wxPayBean.getPartnerid();
				req.prepayId = wxPayBean.getPrepayid();
				// A fixed value that the WeChat app-pay request expects; every other field,
				// signature included, is copied from the server's reply, so none is computed on
				// the device.
				req.packageValue = "Sign=WXPay";
				req.nonceStr = wxPayBean.getNoncestr();
				req.timeStamp = wxPayBean.getTimestamp();
				req.sign = wxPayBean.getSign();
				api.sendReq(req);
			}

			super.onPostExecute(result);
		}

	}

}
