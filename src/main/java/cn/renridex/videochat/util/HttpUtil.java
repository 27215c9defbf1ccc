package cn.renridex.videochat.util;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class HttpUtil {
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the form to url and returns the reply's body text. A reply other than 2xx throws, as a
     * network failure does.
     */
    public String post(String url, FormBody body) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body().string();
        }
    }
}
