package com.ixsatro.android.commonlibrary.networks;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Volley HttpStack that performs each request with OkHttp, using the request's timeout for
 * connecting, reading and writing. GET sends no body; every other method is sent as a POST.
 */
public class JLOkHttpStack implements HttpStack {
    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (request.getMethod() == Request.Method.GET) {
            builder.get();
        } else {
            byte[] body = request.getBody();
            builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), body != null ? body : new byte[0]));
        }

        Response response = client.newCall(builder.build()).execute();
        BasicHttpResponse httpResponse = new BasicHttpResponse(
                new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), response.code(), response.message()));
        ResponseBody responseBody = response.body();
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(responseBody.byteStream());
        entity.setContentLength(responseBody.contentLength());
        entity.setContentType(response.header("Content-Type"));
        httpResponse.setEntity(entity);
        for (int i = 0; i < response.headers().size(); i++) {
            httpResponse.addHeader(response.headers().name(i), response.headers().value(i));
        }
        return httpResponse;
    }
}
