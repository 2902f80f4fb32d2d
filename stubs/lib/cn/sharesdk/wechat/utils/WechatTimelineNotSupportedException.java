// Stand-in for ShareSDK (not served by any registry): the WeChat client cannot share to the timeline.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {

	public WechatTimelineNotSupportedException() {
		super("WeChat client does not support the timeline");
	}
}
