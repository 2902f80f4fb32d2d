// Stand-in for the old WeChat SDK (not served by any registry): a request sent to the WeChat client.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here, while the SDK's BaseReq declares members such as getType.
 */
public abstract class BaseReq {
}
