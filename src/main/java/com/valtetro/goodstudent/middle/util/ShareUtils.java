/*
 * Builds a share link from the content type and opens the ShareSDK one-key share dialog with it.
 * It also prepares a launcher-icon image in the SDK cache directory that callers can pass as the
 * share image. initImagePath writes the PNG once and reuses it on later calls.
 */
package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valtetro.goodstudent.middle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareUtils {

	/**
	 * Share type codes; the chosen value is also sent as the type parameter of the share link.
	 */
	public static final int SHARE_TEST = 10;
	public static final int SHARE_VIDEO = 20;
	public static final int SHARE_COMPARE = 40;
	
	/**
	 * 分享界面方法
	 * @param shareType 分享类型
	 * @param code 试题code
	 * @param stemStr 试题题干
	 * @param videoUrl 视频地址
	 * @param knowledges 知识点标签
	 * @param imgPath 分享界面显示的图片
	 * @param context 上下文
	 * @param callback 回调函数
	 * @throws UnsupportedEncodingException 
	 */
	public static void showShare(int shareType, String code, String stemStr, String videoUrl, String knowledges, String imgPath, Context context, PlatformActionListener callback) throws UnsupportedEncodingException {
		String url_share = "";
	
		// Tests and comparisons are identified by code, while videos carry the URL-encoded video
		// address and knowledge tags; any other type leaves the link as initialised.
		switch(shareType) {
		case SHARE_TEST:
			url_share = "http://share.example/get_share?type="+shareType+"&code="+code;
			break;
		case SHARE_VIDEO:
			url_share = "http://share.example/get_share?type="+shareType+"&video="+URLEncoder.encode(videoUrl, "UTF-8")+"&knowledge="+URLEncoder.encode(knowledges, "UTF-8");
			break;
		case SHARE_COMPARE:
			url_share = "http://share.example/get_share?type="+shareType+"&code="+code;
			break;
		default:
			
			break;
		}
		
	 	OnekeyShare oks = new OnekeyShare();
	 	 
	 	oks.setImagePath(imgPath);
	 	oks.setTitle(context.getString(R.string.share_title));
	 	// The same link is used both as the shared URL and as the title link.
	 	oks.setUrl(url_share);
	 	oks.setTitleUrl(url_share);
	 	oks.setText(stemStr);
	 	oks.setSite(context.getString(R.string.app_name));
	 	oks.setSiteUrl("www.site.example");
		oks.setCallback(callback);
	 	// 启动分享GUI
	 	oks.show(context);
	 }
	
	private static final String FILE_NAME = "/app_laucher.png";  
	  
    public static String initImagePath(Context context) {  
        String imagePath = null;  
        try {  
            String cachePath = com.mob.tools.utils.R.getCachePath(context, null);  
            imagePath = cachePath + FILE_NAME;  
            File file = new File(imagePath);  
            // The icon is written only when the file is missing, so later calls return the cached
            // path without decoding again.
            if (!file.exists()) {  
                file.createNewFile();  
                Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);  
                FileOutputStream fos = new FileOutputStream(file);  
                pic.compress(Bitmap.CompressFormat.PNG, 100, fos);  
                fos.flush();  
                fos.close();  
            }  
        } catch (Throwable t) {  
    
            t.printStackTrace();  
            // 出错时删除写了一半的文件，返回null
            if (imagePath != null) {
                new File(imagePath).delete();
            }
            imagePath = null;  
        }  
        return imagePath;  
    }  
	
	
}
