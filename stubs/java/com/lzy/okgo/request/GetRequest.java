// Stand-in for OkGo's GetRequest, a small replacement written from this app's callers:
// the params go into the query string.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build() {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            httpUrl.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return new okhttp3.Request.Builder().url(httpUrl.build()).get();
    }
}
