/*
 * Static helpers for network checks and HTTP calls. The GET path runs get(uri), then get(token,
 * uri), which opens the connection and sets headers, then get(conn), which reads the body and
 * turns a failure status or an "errno" body into ApiException. getGrade, getStage and getSubject
 * are fixed-path wrappers over that path. doPost and doPut build a new Apache HttpClient for each
 * call and return the body on 200, or the status line otherwise. getHttpBitmap downloads images
 * and keeps them in a static map keyed by URL; the remaining methods read ConnectivityManager
 * state or list network interfaces.
 */
package com.valtetro.goodstudent.middle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Codes returned by getNetworkState: 0 when neither Wi-Fi nor mobile is connected or
     * connecting, 1 for Wi-Fi, 2 for mobile.
     */
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;
    private static final String TAG = "HttpUtils";
    /**
     * Added as the User-Agent header by get(conn) on every GET.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0.3; en-us; ITutor) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Safari/533.1";
    /**
     * 90000 ms is 90 seconds. It is used as the connect and read timeout by the GET path and by
     * doPost and doPut.
     */
    private static final int TIMEOUT_IN_MILLIONS = 90000;
    /**
     * Shared by all callers for the life of the process and keyed by the full URL. No method here
     * removes entries, so every image decoded successfully stays cached.
     */
    private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    /**
     * 判断当前网络为wifi网络 true-是 ,false--否
     *
     * @param context
     * @return
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and the method returns false.
        if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 获取本机IP
     *
     * @param
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in enumeration order (an IPv6 one can
                    // end in "%zone", which breaks a URL). Returns null if there is none or on SocketException.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        System.out.println("当前IP =  " + inetAddress.getHostAddress().toString());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getGrade() throws ApiException, IOException, JSONException {

        // Constant.POST_IP is the base address; get throws ApiException when the server reports an
        // error.
        String url = Constant.POST_IP + "grade/all";
        return get(url);
    }

    public static String getStage() throws ApiException, IOException, JSONException {

        String url = Constant.POST_IP + "stage/all";
        return get(url);
    }

    public static String getSubject() throws ApiException, IOException, JSONException {

        String url = Constant.POST_IP + "subject/all";
        return get(url);
    }

    /**
     * 得到网络图片bitmap对象
     *
     * @param url
     * @return
     */
    public static Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;
        //如果缓存有该bitmap，则直接返回
        if (bitmapCache.get(url) != null) {
            bitmap = bitmapCache.get(url);
        } else {
            try {
                URL myFileURL = new URL(url);
                //获得连接
                HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
                //设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
                conn.setConnectTimeout(6000);
                // These 6-second timeouts apply only to image downloads. The JSON calls use 90
                // seconds.
                conn.setReadTimeout(6000);
                //连接设置获得数据流
                conn.setDoInput(true);
                //不使用缓存
                conn.setUseCaches(false);
                //得到数据流
                InputStream inputStream = conn.getInputStream();
                //解析得到图片
                BitmapFactory.Options options = new BitmapFactory.Options();

                // RGB_565 uses 2 bytes per pixel instead of 4, with no alpha. A 100x100 image
                // takes 20000 bytes instead of 40000.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = false;
                // Returns null when the bytes are not a decodable image.
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                //缓存到bitmapCache
                bitmapCache.put(url, bitmap);
                //关闭数据流
                inputStream.close();
            } catch (Exception e) {
                // Any failure is only logged. The method then returns null, unless decoding had
                // already finished before the exception.
                e.printStackTrace();
            }


        }
        return bitmap;
    }

    public static String get(String uri) throws ApiException, IOException, JSONException {
        // A null token means no Token header is sent.
        return get(null, uri);
    }

    /**
     * Builds the connection for one GET. The finally block disconnects it whether get(conn)
     * returns or throws.
     */
    private static String get(String token, String uri) throws ApiException, IOException, JSONException {
        String result;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);    //超时
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                // The Token header is sent only when a token is given.
                conn.addRequestProperty("Token", token);
            }
            result = get(conn);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Turns the response into a string or an exception. A 200, 201, 202 or 204 status returns the
     * body. A body containing the quoted key "errno" becomes the ApiException built by parseError.
     * Any other status, including one where getInputStream throws FileNotFoundException, becomes
     * an ApiException whose message carries the server's error body.
     */
    private static String get(HttpURLConnection conn)
            throws ApiException, IOException, JSONException {

        int r;
        String error;
        InputStream in;
        // The body is copied in chunks of up to 512 bytes. A 1300-byte body takes three reads of
        // 512, 512 and 276 bytes before read returns -1.
        byte[] buffer = new byte[512];
        conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
        conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
        conn.addRequestProperty("User-Agent", USER_AGENT);

        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {

            in = conn.getInputStream();

            //Check the return code and throw a ApiException if it's not good
            int status = conn.getResponseCode();
            // For 204 the body is empty, the first read returns -1, and the empty string is
            // returned.
            if ((status == HttpURLConnection.HTTP_OK)
                    || (status == HttpURLConnection.HTTP_ACCEPTED)
                    || (status == HttpURLConnection.HTTP_CREATED)
                    || (status == HttpURLConnection.HTTP_NO_CONTENT)) {
                //成功
                while ((r = in.read(buffer)) != -1) {
                    content.write(buffer, 0, r);
                }
                content.close();
                String result = content.toString("UTF-8");
                // Detected by substring, so even a success status whose body has an "errno" key is
                // reported as an error. The same happens if that text appears inside a value.
                if (result.contains("\"errno\"")) {
                    // parseError builds the exception and it is thrown here. parseError itself
                    // throws JSONException when the body lacks "errno" or "msg".
                    throw parseError(result);
                } else {
                    return result;
                }
            } else {
                //失败
                in = conn.getErrorStream();
                // A response without a body has no error stream.
                while (in != null && (r = in.read(buffer)) != -1) {
                    content.write(buffer, 0, r);
                }
                error = content.toString("UTF-8");
                // Here errno stays 0, because the message-only constructor is used.
                throw new ApiException(String.format("Invalid response from server: %s", error));
            }
        } catch (FileNotFoundException ex) {
            in = conn.getErrorStream();
            // getInputStream throws FileNotFoundException for error statuses such as 404; the
            // server's error body, if any, is read here instead.
            while (in != null && (r = in.read(buffer)) != -1) {
                content.write(buffer, 0, r);
            }
            error = content.toString("UTF-8");
            throw new ApiException(String.format("Invalid response from server: %s", error));
        } finally {
            content.close();
        }
    }

    /**
     * Needs both "errno" and "msg". For {"errno":401,"msg":"x"}, getString yields "401" and the
     * result is ApiException(401, "x"). A non-numeric errno makes parseInt throw
     * NumberFormatException, which none of the declared exceptions covers.
     */
    private static ApiException parseError(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        String errno = json.getString("errno");
        String msg = json.getString("msg");
        return new ApiException(Integer.parseInt(errno), msg);
    }

    public static int getNetworkState(Context context) {
        int stateCode = NETWORN_NONE;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is checked first, so it wins when both are up. CONNECTING counts the same as
        // CONNECTED.
        // A device without Wi-Fi or without a mobile radio has no NetworkInfo of that type.
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A missing NetworkInfo gives a null state, which matches neither CONNECTED nor
        // CONNECTING.
        NetworkInfo.State state = wifi == null ? null : wifi.getState();
        if (state == NetworkInfo.State.CONNECTED
                || state == NetworkInfo.State.CONNECTING) {
            stateCode = NETWORN_WIFI;
        } else if ((state = mobile == null ? null : mobile.getState()) == NetworkInfo.State.CONNECTED
                || state == NetworkInfo.State.CONNECTING) {
            stateCode = NETWORN_MOBILE;
        }
        return stateCode;
    }

    /**
     * 检查当前网络是否可用
     *
     * @param context
     * @return
     */

    public static boolean isNetworkAvailable(Context context) {
        // A null context, or no active network, gives false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // The active network can exist and still report itself as not available.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Sends json as a UTF-8 body with a JSON content type. The body is returned only for status
     * 200. Any other status, even 201, returns the status line text, such as "HTTP/1.1 404 Not
     * Found", instead of throwing.
     */
    public static String doPost(String url, String json) throws IOException {
        // A new client is made for each call and shut down after it; nothing is shared between requests.
        HttpClient httpClient = new DefaultHttpClient();
        //设置连接超时和读取超时
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_IN_MILLIONS);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_IN_MILLIONS);

        //post请求
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Content-Type", "application/json");
        //request数据
        StringEntity strEntity = new StringEntity(json, HTTP.UTF_8);
        httpPost.setEntity(strEntity);

        HttpResponse httpResponse = httpClient.execute(httpPost);
        String resultString = "";
        // Only 200 counts as success.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            //返回响应数据
            resultString = EntityUtils.toString(httpResponse.getEntity());
        } else {
            resultString = httpResponse.getStatusLine().toString();
        }
        // Shuts down this call's own client, so no connections are kept between calls.
        httpClient.getConnectionManager().shutdown();
        return resultString;
    }

    /**
     * put请求
     *
     * @param url
     * @param json
     * @return
     * @throws IOException
     */
    public static String doPut(String url, String json) throws IOException {
        // Works the same way as doPost but sends a PUT: same timeouts and headers, and only 200
        // returns the body.
        HttpClient httpClient = new DefaultHttpClient();
        //设置连接超时和读取超时
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_IN_MILLIONS);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_IN_MILLIONS);
        //put请求
        HttpPut httpPut = new HttpPut(url);
        httpPut.addHeader("Content-Type", "application/json");
        //request数据
        StringEntity strEntity = new StringEntity(json, HTTP.UTF_8);
        httpPut.setEntity(strEntity);

        HttpResponse httpResponse = httpClient.execute(httpPut);
        String resultString = "";
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            //返回响应数据
            resultString = EntityUtils.toString(httpResponse.getEntity());
        } else {
            resultString = httpResponse.getStatusLine().toString();
        }
        httpClient.getConnectionManager().shutdown();
        return resultString;
    }

    /**
     * Carries the server's numeric errno when parseError builds it. For HTTP status failures errno
     * is left at its default of 0.
     */
    public static class ApiException extends Exception {
        public int errno;

        @SuppressWarnings("unused")
        public ApiException(int errno, String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
            this.errno = errno;
        }

        @SuppressWarnings("unused")
        public ApiException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ApiException(int errno, String detailMessage) {
            super(detailMessage);
            this.errno = errno;
        }

        public ApiException(String detailMessage) {
            super(detailMessage);
        }
    }

}
