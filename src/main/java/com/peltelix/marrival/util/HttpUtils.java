/*
 * Sends JSON POST requests through OkGo and turns their outcomes into HttpCallback calls, toasts
 * and parsed objects. The three post variants all end in postRequest. They differ only in whether
 * the hashed Authorization header includes the saved token and whether Phone and PhoneCode are
 * merged into the body. A Context passed as tag lets cancelRequests drop that screen's pending
 * requests. handleError and parseResponse are separate helpers for a failure code and a success
 * body.
 */
package com.peltelix.marrival.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.peltelix.marrival.R;
import com.peltelix.marrival.app.AppConfig;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONObject;

public class HttpUtils {

    public static String TAG = "NewNetUtils";

    /**
     * Phone and PhoneCode are read from SharedPrefUtil on every call, so values saved later are
     * picked up by the next request.
     */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("Phone", SharedPrefUtil.getPhone(context));
        commonParams.put("PhoneCode", SharedPrefUtil.getPhoneCode(context));
        return commonParams;
    }

    /**
     * 普通post，带token和公共参数
     * */
    public static void post(Context context, int type, String url, Map<String, String> params, Context tag, HttpCallback httpCallback) {
        postRequest(context, type, url, params, true, true, tag, httpCallback);
    }

    /**
     * 带用token，无公共参数
     * */
    public static void postWithoutCommonParams(Context context, int type, String url, Map<String, String> params, Context tag, HttpCallback httpCallback) {
        postRequest(context, type, url, params, true, false, tag, httpCallback);
    }

    /**
     * 不需要token校验的post请求。
     * */
    public static void postWithoutAuth(Context context, int type, String url, Map<String, String> params, Context tag, HttpCallback httpCallback) {
        postRequest(context, type, url, params, false, false, tag, httpCallback);
    }

    /**
     *封装okGo的pos请求
     * @param context Context
     * @param type type
     * @param url 请求url
     * @param params 请求参数
     * @param withToken 是否需要token验证
     * @param useCommonParams 是否添加公共参数
     * @param tag 用于在页面关闭时取消请求
     * @param httpCallback 请求结果回调
     */
    public static void postRequest(Context context, int type, String url, Map<String, String> params, boolean withToken, boolean useCommonParams, final Context tag, final HttpCallback httpCallback) {
        PostRequest postRequest = OkGo.post(url);
        // A header value is sent even when withToken is false; only the token part is left out of
        // the hash, as getAuthToken shows.
        postRequest.headers("Authorization", getAuthToken(context, withToken, type));
        if (params == null) {
            params = new HashMap<>();
        }
        // A non-null params map is used directly, so the common entries are written into the
        // caller's own map and overwrite any Phone or PhoneCode keys it already had.
        if (useCommonParams) {
            params.putAll(getCommonParams(context));
        }
        // params becomes a single JSON object body, so every entry must be added before this line.
        postRequest.upJson(JsonUtils.toJson(params));
        // cancelRequests cancels by this same Context object; a request sent without a tag cannot
        // be cancelled that way.
        if (tag != null) {
            postRequest.tag(tag);
        }
        postRequest.execute(new StringCallback() {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                // With no callback the body is dropped, and a note is logged only when
                // AppConfig.debugMode is true.
                if (null != httpCallback) {
                    httpCallback.onSuccess(s);
                } else {
                    if (AppConfig.debugMode) {
                        Log.e(TAG, tag + "not set net listener");
                    }
                }
            }

            // onComplete is signalled here for both success and error, after onSuccess or
            // onFailure.
            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                if (null != httpCallback) {
                    httpCallback.onComplete();
                } else {
                    if (AppConfig.debugMode) {
                        Log.e(TAG, tag + "not set net listener");
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The detail text combines the HTTP status, the status message when it is
                // non-empty, and the exception text.
                StringBuilder message = new StringBuilder();
                if (null != response) {
                    message.append("code:" + response.code());
                    if (!TextUtils.isEmpty(response.message())) {
                        message.append("    message:" + response.message());
                    }
                }
                if (null != e) {
                    message.append("exception:" + e.toString());
                }
                // The full detail is logged only in debug mode; otherwise only the exception is
                // logged.
                if (AppConfig.debugMode) {
                    Log.e(TAG, "net error:" + message.toString());
                } else {
                    Log.e(TAG, "net error:" + (e == null ? "exception is null" : e.toString()));
                }
                if (null != httpCallback) {
                    // Code 0 marks a failure without an HTTP response; handleError treats it like
                    // any code other than 400 or 500 and then checks the exception type.
                    if (null != response) {
                        httpCallback.onFailure(e, response.code());
                    } else {
                        httpCallback.onFailure(e, 0);
                    }
                }
            }
        });
    }


    /**
     * 网络请求错误统一处理
     * */
    public static void handleError(Context context, int code, Exception e) {
        // 400 shows net_error_identify and then logs out, which finishes all tracked activities
        // and opens the login screen. 500 shows net_error_server. Any other code, including 0,
        // shows the timeout message for a SocketTimeoutException and net_error_data otherwise.
        if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
            ToastUtil.showShortNow(context.getText(R.string.net_error_identify));
            ActivityManager.getInstance().logout(context);
        } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            ToastUtil.showShortNow(context.getText(R.string.net_error_server));
        } else {
            if (e != null && e instanceof SocketTimeoutException) {
                ToastUtil.showShortNow("请求超时，请稍后再试");
            } else {
                ToastUtil.showShortNow(context.getText(R.string.net_error_data));
            }
        }
    }

    /**
     * Returns the object Gson builds from msg only when the top-level status is 1. Otherwise it
     * toasts the server's message, or net_error_data when message or status is missing or msg is
     * not valid JSON, and returns null. For example, {"status":0,"message":"busy"} shows busy and
     * returns null.
     */
    public static <T> T parseResponse(Context context, String msg, Class<T> clazz) {
        Object object = null;
        try {
            JSONObject jObj = new JSONObject(msg);


            if (jObj.has("status")) {
                int status = jObj.getInt("status");
                if (1 == status) {
                    // The whole body is parsed, not a nested field, so clazz describes the full
                    // response, including status.
                    object = JsonUtils.fromJson(msg, clazz);
                } else {
                    //JSON数据有status无message时，弹出通用错误提示
                    if (jObj.has("message")) {
                        ToastUtil.showShortNow(jObj.getString("message"));
                    } else {
                        ToastUtil.showShortNow(context.getText(R.string.net_error_data));
                        Log.e(TAG, "NoMessageError");
                    }
                }
            } else {
                ToastUtil.showShortNow(context.getText(R.string.net_error_data));
                Log.e(TAG, "NoStatusError");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortNow(context.getText(R.string.net_error_data));
            Log.e(TAG, "json parseError:" + e.toString());
        }
        // This is an unchecked cast, and the result is null whenever status was not 1 or parsing
        // failed, so callers must check for null.
        return (T) object;
    }

    public static void cancelRequests(Context mContext) {
        // Cancels every pending OkGo request whose tag is this Context, matching the tag set in
        // postRequest.
        OkGo.getInstance().cancelTag(mContext);
    }

    public static String getAuthToken(Context context, boolean withToken, int type) {
        // Hashes the phone code, then the token only when withToken is true, then a fixed suffix,
        // and appends type in decimal after the 32 hex digits. For example, phone code "86", token
        // "t1" and type 3 give md5("86t1" + suffix) followed by "3", 33 characters in all.
        String token = SharedPrefUtil.getPhoneCode(context) + (withToken ? SharedPrefUtil.getToken(context) : "") + "YOUR_AUTH_SALT";
        if (AppConfig.debugMode && SharedPrefUtil.getToken(context) != null && withToken) {
        }
        return HttpUtils.md5(token) + type;
    }


    /**
     * 生成md5
     *
     * @param string
     * @return
     */
    public static String md5(String string) {
        try {
            // getBytes uses the platform default charset. A null string throws inside the try and
            // is rethrown wrapped in a RuntimeException.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(string.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // & 0xFF maps the signed byte to 0..255, and values under 16 get a leading 0, so
                // each byte yields exactly two hex digits and the result is always 32 characters.
                // For example, byte -1 gives ff and byte 10 gives 0a.
                int tempInt = bytes[i] & 0xFF;
                if (tempInt < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(tempInt));
            }
            return hexString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Per request: onSuccess with the raw body, or onFailure with the code (0 without a
     * response), then onComplete.
     */
    public interface HttpCallback{
        public void onComplete();
        public void onFailure(Exception e, int code);
        public void onSuccess(String json);
    }

}
