/*
 * Receives the pay result that WXAPIFactory's API hands back through an Intent, opening the
 * success screen on errCode 0 or showing a toast otherwise, and always closing itself.
 */
package com.valtetro.goodstudent.middle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.ui.PaySucressActivity;
import com.valtetro.goodstudent.middle.util.MyToast;
import com.valtetro.goodstudent.middle.util.PreferenceUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：微信按约定把支付结果交给本类
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		// handleIntent reads the result from the launching Intent and calls onReq or onResp on
		// this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored Intent keeps getIntent consistent when an already open instance is
		// reused for a new result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * 支付成功时打开支付成功页，报告的 testCode 是 PayReportActivity 下单时存下的
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Responses of other types are ignored, but the activity still finishes below.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				Intent intent = new Intent(this, PaySucressActivity.class);
				// Null is passed on when no testCode was stored.
				intent.putExtra("testCode", PreferenceUtils.getPrefString(this, "testCode", null));
				startActivity(intent);
			} else {
				MyToast.showShort(this, getString(R.string.pay_result_callback_msg));
			}
		}
		// Finishing on every path keeps this screen from staying behind the success page or the
		// toast.
		finish();
	}
}
