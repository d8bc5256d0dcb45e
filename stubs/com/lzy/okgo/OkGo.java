// Stand-in for OkGo 2.x (com.lzy.okgo), which no registry serves: the members this app calls, handing on to OkHttp 3.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkGo {

    private static OkGo instance;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient client;

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** Logs each request and its answer under the tag at the level. */
    public OkGo debug(String tag, final Level level, boolean isLogException) {
        // isLogException is not used, and only the method, URL and status code are logged, whereas
        // OkGo logs headers and bodies too.
        final Logger logger = Logger.getLogger(tag);
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            logger.log(level, request.method() + " " + request.url());
            Response response = chain.proceed(request);
            logger.log(level, response.code() + " " + request.url());
            return response;
        });
        client = null;
        return this;
    }

    public OkGo setConnectTimeout(long milliseconds) {
        builder.connectTimeout(milliseconds, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkGo setReadTimeOut(long milliseconds) {
        builder.readTimeout(milliseconds, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public OkGo setWriteTimeOut(long milliseconds) {
        builder.writeTimeout(milliseconds, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** 0 sends each request once; more lets OkHttp retry a failed connection. */
    public OkGo setRetryCount(int retryCount) {
        // Only whether the count is above 0 is kept, whereas OkGo itself retries a failed call up
        // to that many times.
        builder.retryOnConnectionFailure(retryCount > 0);
        client = null;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }

    /** The main thread's handler, where the callbacks run. */
    public Handler getDelivery() {
        return delivery;
    }

    /** Cancels the queued and running calls made with this tag; their callbacks are not called. */
    public void cancelTag(Object tag) {
        List<Call> calls = new ArrayList<>(getOkHttpClient().dispatcher().queuedCalls());
        calls.addAll(getOkHttpClient().dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
