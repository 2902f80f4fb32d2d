// Stand-in for the old WeChat SDK (not served by any registry): the type of a pay request and its result.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

	int COMMAND_PAY_BY_WX = 5;
}
