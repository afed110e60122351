package alrino.org.earhospital.util;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttp3Utils {
    static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts params as form fields (String.valueOf of each value, null values left out). Despite
     * the name the call is asynchronous: callback runs on OkHttp's thread.
     */
    public static void doSynPost(String url, Map<String, ?> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
