/*
 * Process-wide singleton that sends JSON POST requests on a thread pool. Each post returns at
 * once, and its callback later runs on a pool thread. Callers must therefore switch threads
 * themselves before touching views.
 */
package http;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台接口请求：在工作线程 POST JSON，结果也在该线程回调
 */
public class HttpRequest {
    public interface Callback {
        void onSuccess(JSONObject jsonObject);

        void onFailure(int code, String message);
    }

    private static final HttpRequest instance = new HttpRequest();
    /**
     * A cached pool starts threads as needed, so several requests can run at once and their
     * callbacks may arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpRequest getInstance() {
        return instance;
    }

    /**
     * token 不为空时放在请求头 token 中。HTTP 错误、无法解析的返回或连接失败都回调 onFailure，
     * 连接失败时 code 为 -1。
     */
    public void post(final String url, final String token, final JSONObject body, final Callback callback) {
        executor.execute(() -> {
            JSONObject result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // A null or empty token sends no token header at all.
                if (!TextUtils.isEmpty(token)) {
                    connection.setRequestProperty("token", token);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Any status other than 200, even another 2xx, goes to onFailure with that status
                // and its reason phrase, for example 404 and "Not Found".
                if (status != HttpURLConnection.HTTP_OK) {
                    fail(callback, status, connection.getResponseMessage());
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Collects the whole body before parsing, since the JSON text may arrive in
                    // several chunks.
                    for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                    result = new JSONObject(bytes.toString("UTF-8"));
                }
            } catch (IOException | JSONException e) {
                // Network errors, and a body that is not a JSON object, both end here with code
                // -1.
                fail(callback, -1, e.toString());
                return;
            }
            // Reached only after a 200 response has been parsed. With a null callback the result
            // is dropped.
            if (callback != null) callback.onSuccess(result);
        });
    }

    private static void fail(Callback callback, int code, String message) {
        if (callback != null) callback.onFailure(code, message);
    }
}
