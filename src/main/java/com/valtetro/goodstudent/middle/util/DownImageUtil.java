package com.valtetro.goodstudent.middle.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 这个用于图片的本地下载工具类
 */

public class DownImageUtil {
    /**
     * Every saved or looked-up path is this prefix plus a file name, so it must end with a slash.
     */
    public static String SDPATH = "/storage/sdcard0/GRTS/IMG/";
    public final static String TAG = "DownImageUtil";

    /**
     * 将bitmap以png格式保存至本地SDcard
     *
     * @param bm       bitmap对象
     * @param fileName 文件名
     * @return 本地图片路径
     */
    public static String saveFile(Bitmap bm, String fileName) throws IOException {
        // The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
        // below throws.
        File dirFile = new File(SDPATH);  //目录转化成文件夹
        if (!dirFile.exists()) {            //如果不存在，那就建立这个文件夹
            dirFile.mkdirs();
        } //文件夹有啦，就可以保存图片啦
        File myCaptureFile = new File(SDPATH + fileName);// 在SD卡上创建文件
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);	//将图片压缩到流中
            bos.flush();// 输出
        } finally {
            bos.close();// 关闭
        }

        //将要保存图片的路径返回
        Log.i(TAG, "下载图片  ==  " + SDPATH + fileName);
        // Same form as getFileNameFromUrl, so a later isFileExist_Url finds this file.
        return SDPATH + fileName;
    }

    /**
     * 判断网络图片的本地是否存在
     *
     * @param url
     * @return
     */
    public static boolean isFileExist_Url(String url) {
        boolean isfileExists = true;

        // An empty URL counts as not cached.
        if ("".equals(url)) {
            return false;
        } else {
            String fileName = DownImageUtil.getFileNameFromUrl(url); //采用地址的编码
            File file = new File(fileName);      //验证图片是否在本地存在
            isfileExists = file.exists();
        }
        return isfileExists;
    }

    public static String getFileNameFromUrl(String url) {
        String fileName;
        // The name must match the one getHttpImgPath passes to saveFile, or the cache is never
        // hit.
        fileName = AES.encode(url) + getPicFromat(url); // 采用AES生成独一无二的文件名
        return SDPATH + fileName;
    }

    /**
     * 获取网络图片的格式
     *
     * @param url 图片url
     * @return 图片格式
     */

    public static String getPicFromat(String url) {
        //返回图片地址的格式
        //将url中最后的.后面的内容扣出与本地文件名拼接
        String picFormat = "";
        // URLs ending in "!/format/png" get ".png". Otherwise everything from the last dot of the
        // last path segment is kept: "b.jpg" gives ".jpg", and "b.jpg?v=2" gives ".jpg?v=2". A last
        // segment with no dot gives "".
        if (url.endsWith("!/format/png")) {
            picFormat = ".png";
        } else {
            int lastIndex = url.lastIndexOf(".");
            picFormat = lastIndex > url.lastIndexOf("/") ? url.substring(lastIndex) : "";
        }
        return picFormat;   //格式字符串
    }

    /**
     * 获取网络图片的本地路径
     *
     * @param url 图片网络地址
     * @return 本地图片路径
     */
    public static String getHttpImgPath(String url) throws IOException {
        String fileName;
        if (isFileExist_Url(url)) {
            Log.i(TAG, "用缓存的  ===   " + DownImageUtil.getFileNameFromUrl(url));
            fileName = DownImageUtil.getFileNameFromUrl(url);
            return fileName;

        } else {
            URL myFileURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            // 30 s connect and read timeouts.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);// 打开输入流
            conn.setUseCaches(false);// 禁止缓存
            InputStream inputStream = conn.getInputStream();// 得到数据的二进制流

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            // decodeStream reports a read error as null, so nothing here throws before the close.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            inputStream.close(); // 关闭流
            conn.disconnect();
            // An answer that is no picture, such as an error page, decodes to null.
            if (bitmap == null) {
                throw new IOException("not a picture: " + url);
            }
            // Built like getFileNameFromUrl but without SDPATH, which saveFile adds.
            fileName = AES.encode(url) + getPicFromat(url);
            System.out.println("文件名  = = " + fileName);
            fileName = DownImageUtil.saveFile(bitmap, fileName);    //保存图片到本地
        }
        return fileName;
    }

}
