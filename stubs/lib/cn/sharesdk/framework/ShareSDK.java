// Stand-in for ShareSDK (not served by any registry): there are no platform keys to load, so starting it does nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
