// Stand-in for the old WeChat SDK (not served by any registry): a payment request, filled from the server's order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Fields only: the SDK's PayReq also checks them before sendReq sends it.
 */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
