// Stand-in for ShareSDK's OnekeyShare (not served by any registry): keeps what the app sets; as no WeChat client
// is on this machine, show() answers the callback with onError and a WechatClientNotExistException.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class OnekeyShare {

	private static final int ACTION_SHARE = 1;

	private String imagePath;
	private String title;
	private String url;
	private String titleUrl;
	private String text;
	private String site;
	private String siteUrl;
	private PlatformActionListener callback;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Only the callback is used: MPAndroidChart aside, the real OnekeyShare opens a share menu
	 * built from the fields set above, while this stub shows nothing.
	 */
	public void show(Context context) {
		if (callback != null) {
			callback.onError(new Platform(), ACTION_SHARE, new WechatClientNotExistException());
		}
	}
}
