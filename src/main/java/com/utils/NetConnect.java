/*
 * Sends HTTP requests and records network and login status for callers. Each instance holds a
 * Context, an optional Handler and a status code mState. isLogin, isNetOpen and isNetAvailable set
 * the code to 1, 2 or 3 on failure; isSucess sets 5, setState resets it to 0, and getState reads
 * it. sendHttp, sendHttp2 and sendHttpGet form-encode a map with getFormedDataString and send it.
 * On HTTP 200 they return the whole body as a String; otherwise they return null and post HTTPERR
 * to the handler only when a network is present. uploadFile posts a file as multipart and renames
 * local avatar files from the JSON reply. isNetAvailable relies on the net field that isNetOpen
 * fills, so isNetOpen must run first.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NetConnect {
    /**
     * The last formed GET query; POST bodies are kept per call.
     */
    public static String DATA_STR;  //要发送的字符串
    /**
     * Milliseconds, used as both connect and read timeout by the three send methods, so a request
     * can wait up to 8 seconds per phase.
     */
    public static final int TIME_OUT = 8000;
    /**
     * Message.what value posted to the handler when a request fails while the device has a
     * network.
     */
    public static final int HTTPERR = 10000;

    /**
     * Filled by isNetOpen and read by isNetAvailable; it stays null until isNetOpen has run.
     */
    private NetworkInfo net = null;
    /**
     * 0 is reset, 1 not logged in, 2 no active network, 3 network not available and 5 success.
     * Nothing clears a failure code except setState or isSucess.
     */
    private int mState = 0;
    /**
     * Optional. When null, request failures are only logged.
     */
    private Handler handler;
    private Context context = null;

    public NetConnect(Context context) {
        this.context = context;
        mState = 0;
    }

    public void setHandle(Handler h) {
        handler = h;
    }

    /**
     * Reads the global Utility.isLogin flag and records code 1 when it is false.
     */
    public boolean isLogin() {
        if (!Utility.isLogin)//如果未登录
        {
            mState = 1;
            return false;
        }
        return true;

    }

    //判断网络是否开启
    public boolean isNetOpen() {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        net = conn.getActiveNetworkInfo();//获取网络管理的对象
        if (net == null) {
            mState = 2;
            return false;
        }
        return true;
    }

    /**
     * Static and stateless. Unlike isNetOpen, it also requires the network to be connected rather
     * than just present.
     */
    public static boolean networkCanUse(Context paramContext) {
        ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
        if ((localNetworkInfo != null) && localNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void isSucess() {
        mState = 5;
    }

    //判断网络是否联通
    public boolean isNetAvailable() {
        // Precondition: isNetOpen returned true on this instance; otherwise net is null here.
        if (net.isAvailable()) {
            return true;
        }
        mState = 3;
        return false;
    }

    /**
     * Posts the map to NewUtitity.SERVICE_IP + httpUrl and returns the body, or null on a non-200
     * status or an error. It blocks the calling thread, and Android rejects network calls on the
     * main thread.
     */
    public String sendHttp(String httpUrl, HashMap<String, String> parem) {
        String result = null;

        // Example: "user.php?method=saveimage" becomes SERVICE_IP followed by that path. Full URLs
        // must use sendHttp2 instead, or the prefix is doubled.
        String url = NewUtitity.SERVICE_IP + httpUrl;
        HttpURLConnection httpconn = null;
        InputStream inputStream = null;

        try {
            String data = getFormedDataString(parem);    //将parem中键值对循环成look like this: key="value"&...

            URL httpURL = new URL(url);
            httpconn = (HttpURLConnection) httpURL.openConnection();//将连接打开
            // All connection settings must be applied before connect, which fixes them.
            httpconn.setDoOutput(true);
            httpconn.setDoInput(true);
            httpconn.setRequestMethod("POST");
            httpconn.setUseCaches(false);
            httpconn.setConnectTimeout(TIME_OUT);
            httpconn.setReadTimeout(TIME_OUT);

            httpconn.connect();        //与地址建立连接

            // A body is written only when the string is non-empty. A null or empty map makes data
            // null, so nothing is sent.
            if (data != null && !data.equals("")) {
                BufferedOutputStream out = new BufferedOutputStream(httpconn.getOutputStream());
                out.write(data.getBytes());
                out.flush();    //将数据写到输出流中
            }
            // getResponseCode finishes sending the request and reads the status line.
            Log.i("iiiiiiResponseCode()", httpconn.getResponseCode() + "");
            Log.i("iiiiiiHTTP_OK",HttpURLConnection.HTTP_OK+"");
            if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK)//将输出流中的数据取回
            {
                inputStream = httpconn.getInputStream();//从连接中读到输入流
                ByteArrayOutputStream outs = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;

                // Reads the whole body into memory in 1 KB chunks.
                while ((len = inputStream.read(buf)) != -1) {    //从输入流中读取来返回的数据
                    outs.write(buf, 0, len);
                }

                inputStream.close();
                outs.close();

                // Decodes with the platform default charset, which is UTF-8 on Android.
                result = new String(outs.toByteArray());
                return result;
            } else {
                // The checks gate the error message on a network being present. As a side effect
                // they may set mState to 2 or 3, so an offline failure is reported only through
                // getState.
                if (handler != null && isNetOpen() && isNetAvailable()) {
                    Message msg = new Message();
                    msg.what = HTTPERR;
                    handler.sendMessage(msg);
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.i("iiiiii", "net:-->Url Error,type-->MalformedURLException,info-->" + e.toString());
            if (handler != null && isNetOpen() && isNetAvailable()) {
                Message msg = new Message();
                msg.what = HTTPERR;
                handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("iiiiii", "net:-->IOException,info" + e.toString());
            if (handler != null && isNetOpen() && isNetAvailable()) {
                Message msg = new Message();
                msg.what = HTTPERR;
                handler.sendMessage(msg);
            }
        } finally {
            // Runs even after the early return above, so the stream is closed and the connection
            // dropped on every path.
            release(inputStream, httpconn);
        }
        return result;
    }

    /**
     * Builds key=value pairs joined by &. Keys are used as they are, and values are form-encoded,
     * so "a b&c" becomes "a+b%26c". Pairs with a null value are skipped, and order
     * follows HashMap iteration, not insertion. For example, {uid=7} gives "uid=7". Returns null
     * for a null or empty map and "" when every value is null.
     */
    public String getFormedDataString(Map<String, String> param) throws UnsupportedEncodingException {
        if (param == null) {
            return null;
        }

        Set<String> hs = param.keySet();
        if (hs.size() == 0) {
            return null;
        }

        Iterator<String> it = hs.iterator();
        StringBuilder sb = new StringBuilder();  //内容缓冲区
        while (it.hasNext()) {
            String key = it.next();
            String value = param.get(key);
            if (value != null) {
                sb.append(key + "=" + URLEncoder.encode(value, "utf-8") + "&"); //识别指定的字符串
            }
        }
        // 所有值都为空时缓冲区为空
        if (sb.length() > 0) {
            // Every appended pair ends in '&', so when the buffer is non-empty the last character
            // is always '&'. For example, "a=1&b=2&" becomes "a=1&b=2".
            String temp = sb.charAt(sb.length() - 1) + "";    //取最后一个字符
            if (temp.equals("&")) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        Log.i("iiiiii", "data String-->" + sb.toString());
        return sb.toString();
    }

    /**
     * Same flow as sendHttp, but httpUrl is used as the full address and any Map type is accepted.
     */
    public String sendHttp2(String httpUrl, Map<String, String> parem) {
        String result = null;

        String url = httpUrl;
        HttpURLConnection httpconn = null;
        InputStream inputStream = null;

        try {
            String data = getFormedDataString(parem);    //将parem中键值对循环成look like this: key="value"&...

            URL httpURL = new URL(url);
            httpconn = (HttpURLConnection) httpURL.openConnection();
            httpconn.setDoOutput(true);
            httpconn.setDoInput(true);
            httpconn.setRequestMethod("POST");
            httpconn.setUseCaches(false);
            httpconn.setConnectTimeout(TIME_OUT);
            httpconn.setReadTimeout(TIME_OUT);

            httpconn.connect();        //打开连接

            if (data != null && !data.equals("")) {
                BufferedOutputStream out = new BufferedOutputStream(httpconn.getOutputStream());
                out.write(data.getBytes());
                out.flush();    //将缓冲区中的数据写入到输出流中。
            }

            if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                inputStream = httpconn.getInputStream();
                ByteArrayOutputStream outs = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;

                while ((len = inputStream.read(buf)) != -1) {    //从输入流中读取来返回的数据
                    outs.write(buf, 0, len);
                }

                inputStream.close();
                outs.close();

                result = new String(outs.toByteArray());
                return result;
            } else {
                if (handler != null && isNetOpen() && isNetAvailable()) {
                    Message msg = new Message();
                    msg.what = HTTPERR;
                    handler.sendMessage(msg);
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.i("iiiiii", "net:-->Url Error,type-->MalformedURLException,info-->" + e.toString());
            if (handler != null && isNetOpen() && isNetAvailable()) {
                Message msg = new Message();
                msg.what = HTTPERR;
                handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("iiiiii", "net:-->IOException,info" + e.toString());
            if (handler != null && isNetOpen() && isNetAvailable()) {
                Message msg = new Message();
                msg.what = HTTPERR;
                handler.sendMessage(msg);
            }
        } finally {
            release(inputStream, httpconn);
        }
        return result;
    }

    private static void release(InputStream in, HttpURLConnection conn) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Appends the encoded pairs directly to httpUrl with no separator, so httpUrl must already end
     * in "?" or "&". Example: "x.php?method=a&" with {uid=7} requests "x.php?method=a&uid=7". A
     * null map sends httpUrl unchanged.
     */
    public String sendHttpGet(String httpUrl, HashMap<String, String> parem) {

        String result = null;

        String url = httpUrl;
        HttpURLConnection httpconn = null;
        InputStream inputStream = null;
        try {
            if (parem != null) {
                String data = getFormedDataString(parem);
                // Static, so the value is shared by every instance and overwritten by each GET.
                DATA_STR = data;
                url += data;
            }
            URL httpURL = new URL(url);
            httpconn = (HttpURLConnection) httpURL.openConnection();
            // No body is written for GET, so output is disabled.
            httpconn.setDoOutput(false);
            httpconn.setDoInput(true);
            httpconn.setRequestMethod("GET");
            httpconn.setUseCaches(false);
            httpconn.setConnectTimeout(TIME_OUT);
            httpconn.setReadTimeout(TIME_OUT);
            // getResponseCode opens the connection implicitly, which is why no connect call
            // appears here.
            if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK)//将输出流中的数据取回
            {
                inputStream = httpconn.getInputStream();
                ByteArrayOutputStream outs = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buf)) != -1) {
                    outs.write(buf, 0, len);
                }
                inputStream.close();
                outs.close();
                result = new String(outs.toByteArray());
                return result;
            } else {
                if (handler != null && isNetOpen() && isNetAvailable()) {
                    Message msg = new Message();
                    msg.what = HTTPERR;
                    handler.sendMessage(msg);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.i("iiiiii", "net:-->Url Error,type-->MalformedURLException,info-->" + e.toString());
            if (handler != null && isNetOpen() && isNetAvailable()) {
                Message msg = new Message();
                msg.what = HTTPERR;
                handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("iiiiii", "net:-->IOException,info" + e.toString());
            if (handler != null && isNetOpen() && isNetAvailable()) {
                Message msg = new Message();
                msg.what = HTTPERR;
                handler.sendMessage(msg);
            }

        }
        return result;
    }

    public void setState() {
        mState = 0;
    }

    public int getState() {
        return mState;
    }

    // 获取网络IP
    public static String GetNetIp(String IP) {
        URL infoUrl = null;
        InputStream inStream = null;
        HttpURLConnection httpConnection = null;
        try {
            infoUrl = new URL(IP);
            httpConnection = (HttpURLConnection) infoUrl.openConnection();
            // 判断服务是否成功连接
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder strber = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line, including the last, gets "\n"
                    // appended again.
                    strber.append(line + "\n");
                }
                inStream.close();
                return strber.toString();
            } else {
                // ip获取失败
                return "";
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            release(inStream, httpConnection);
        }
        return "";
    }

    /**
     * 上传图像至服务器
     */
    public boolean uploadFile(String sourcePath, String newName, String Url, Context mContext) {
        // 上传的服务器的路径
        String SERVER_URL = NewUtitity.SERVICE_IP + Url;

        // uploadFile sends sourcePath to SERVICE_IP + Url as multipart field "file". When the JSON
        // reply carries "image", the file is renamed to that name under photo_SDcare, the
        // uid-named PNG is deleted, Utility.PERSON gets the new name, and the method returns true.
        // Every other outcome returns false.
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        try { // 使用HTTP Post 发送数据
            String end = "\r\n";
            String twoHyphens = "--";
            // Each part opens with "--" + boundary and the body closes with "--" + boundary +
            // "--", as the Content-Type header declares.
            String boundary = "*****";
            URL url = new URL(SERVER_URL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);//允许输入流
            con.setDoOutput(true);//允许输出流
            con.setUseCaches(false);//不允许使用缓存
            con.setRequestMethod("POST"); //请求方式
            con.setRequestProperty("Connection", "Keep-Alive");//维持长连接
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // 发往服务器的输出流,该对象是通过HttpURLconnection对象中的getOutputStream来实现的，该方法在调用后发生的作用是：建立和URL之间的实际连接，然后返回一个字节输出流。

            ds = new DataOutputStream(con.getOutputStream());//它继承了IO流中的FillterOutputstream类，可以实现将各种数据类型的数据格式化写入输出流。
            ds.writeBytes(twoHyphens + boundary + end);
            // The filename sent is the full local path, not just its last segment.
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"file\";" + "filename=\"" + sourcePath + "\"" + end);
            // 发送文件数据
            ds.writeBytes(end);
            fStream = new FileInputStream(sourcePath);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            fStream.close();
            ds.flush();

            // 获取响应
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            // Each byte becomes one char, which keeps an ASCII JSON reply intact.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            is.close();

            ds.close();
            // Cleared so the finally block does not close the stream a second time.
            ds = null;

            JSONObject object = new JSONObject(b.toString());
            // getString throws when the key is absent, which lands in the catch and returns false.
            String image = object.getString("image");
            if (image != null) {
                File newAvatarFile = new File(sourcePath);
                File avatarFile = new File(Utility.photo_SDcare + image);
                if (newAvatarFile.exists()) {
                    // Moves the just-uploaded file to the server-assigned name, so later lookups
                    // by that name find it locally.
                    newAvatarFile.renameTo(avatarFile);
                }
                File oldAvatarFile = new File(Utility.photo_SDcare + GetPerson.getInstance()
                        .getPerson(mContext).getUid() + ".png");
                if (oldAvatarFile.exists())
                    oldAvatarFile.delete();
                Utility.PERSON.setImage(image);
                return true;
            } else {
                // Renames the uid-named PNG to the person's current image name.
                File newAvatarFile = new File(Utility.photo_SDcare + GetPerson.getInstance().getPerson(mContext).getUid() + ".png");
                File avatarFile = new File(Utility.photo_SDcare + GetPerson.getInstance().getPerson(mContext).getImage());
                if (newAvatarFile.exists()) {
                    newAvatarFile.renameTo(avatarFile);
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both streams when an exception skipped the normal closes; each close has its
            // own try so one failure does not block the other.
            try {
                if (fStream != null) fStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (ds != null) ds.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 下载图像
     */
    public static Bitmap getHttpBitmap(String url) {
        // Downloads and decodes an image. It returns null for a malformed URL or an I/O error, and
        // decodeStream also yields null for data that is not an image.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // 不限制连接超时
            conn.setConnectTimeout(0);
            // 允许输入流
            conn.setDoInput(true);
            // 连接
            conn.connect();
            // 获取返回的数据
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }
}
