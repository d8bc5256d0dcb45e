// Stand-in for OkGo 2.x's BaseRequest (com.lzy.okgo), which no registry serves: headers, tag and execute, on OkHttp 3.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    protected abstract RequestBody body();

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * Sends the request. onBefore runs at once; onSuccess (a 2xx answer) or onError (any other
     * answer, or none), then onAfter, run later on the main thread. A cancelled call gets none.
     */
    public void execute(final StringCallback callback) {
        callback.onBefore(this);
        // This stub always sends the request as a POST of body(). OkGo's BaseRequest instead
        // leaves the request, and so its HTTP method, to each subclass.
        Request.Builder builder = new Request.Builder().url(url).post(body());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        final OkGo okGo = OkGo.getInstance();
        okGo.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliverError(call, null, e);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(call, response, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    deliverError(call, response, new IOException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                okGo.getDelivery().post(() -> {
                    callback.onSuccess(body, call, response);
                    callback.onAfter(body, null);
                });
            }

            private void deliverError(final Call call, final Response response, final Exception e) {
                okGo.getDelivery().post(() -> {
                    callback.onError(call, response, e);
                    callback.onAfter(null, e);
                });
            }
        });
    }
}
