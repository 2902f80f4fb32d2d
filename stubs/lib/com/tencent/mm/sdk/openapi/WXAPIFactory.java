// Stand-in for the old WeChat pay SDK (not served by any registry), a billing stand-in that answers unpaid:
// no WeChat client is installed here, so isWXAppInstalled() is false and sendReq() sends nothing.
// Only a test may install a client (installClientForTest); then sendReq(PayReq) starts
// <app package>.wxapi.WXPayEntryActivity with the result in the Intent's extras, as the real client would,
// and handleIntent() reads them back into a PayResp for the handler's onResp. With no client, handleIntent()
// handles nothing, so a pay result that did not come from one is refused.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.Map;
import java.util.WeakHashMap;

public class WXAPIFactory {

	private static final String EXTRA_COMMAND_TYPE = "wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "wxapi_err_code";
	private static final String EXTRA_ERR_STR = "wxapi_err_str";

	/** Per application: whether a payment succeeds; no entry means no WeChat client. Set only by tests. */
	private static final Map<Context, Boolean> clientsForTest = new WeakHashMap<Context, Boolean>();

	/**
	 * appId is ignored here, while the SDK binds the API it returns to that app id.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context);
	}

	/** Test only: installs a WeChat client for this application; its payments succeed if paySucceeds. */
	public static void installClientForTest(Context context, boolean paySucceeds) {
		clientsForTest.put(context.getApplicationContext(), paySucceeds);
	}

	private static class StandInWXAPI implements IWXAPI {

		private final Context context;

		StandInWXAPI(Context context) {
			this.context = context;
		}

		private Boolean client() {
			return clientsForTest.get(context.getApplicationContext());
		}

		@Override
		public boolean registerApp(String appId) {
			return client() != null;
		}

		@Override
		public boolean isWXAppInstalled() {
			return client() != null;
		}

		/**
		 * True whenever a test client is installed; the SDK instead asks whether the installed
		 * WeChat version supports the API.
		 */
		@Override
		public boolean isWXAppSupportAPI() {
			return client() != null;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Boolean paySucceeds = client();
			if (paySucceeds == null || !(req instanceof PayReq)) {
				return false;
			}
			String prepayId = ((PayReq) req).prepayId;
			// Only a non-empty prepayId is checked; the sign and other fields, which WeChat
			// verifies, pass unchecked here.
			boolean paid = paySucceeds && prepayId != null && prepayId.length() > 0;
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
			intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -1);
			intent.putExtra(EXTRA_ERR_STR, paid ? "" : "payment failed");
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (client() == null || intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}
}
