/*
 * Runs each HTTP request on a pooled background thread and hands the outcome to a
 * ConnectionDelegate on the main thread. The three public entry points differ only in method and
 * in whether the body is parsed as a JSONObject or passed on as text. All of them go through send,
 * which rewrites the URL with resolve, form-encodes the parameters with encode, reads the body
 * with read and posts the callback through answer. Status codes of 400 and above, and any
 * exception on the way, reach the delegate as errors instead of as success.
 */
package sy.sawaisp.sawapp.util.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;

/**
 * Sends the app's requests off the main thread and answers the delegate on the main thread.
 * The JVM system property "provider.server" (e.g. http://127.0.0.1:8088) points every request at
 * a server on this machine: the URL's scheme and host are replaced, path and query are kept.
 */
public class DataLoader {

    /**
     * A cached pool reuses an idle thread or starts a new one, so requests sent together do not
     * wait on each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void getRequest(Context context, String url, Map<String, String> params, ConnectionDelegate delegate) {
        send("GET", url, params, delegate, true);
    }

    public static void getStringRequest(Context context, String url, Map<String, String> params, ConnectionDelegate delegate) {
        // With json false the delegate gets the body as a String instead of a parsed JSONObject.
        send("GET", url, params, delegate, false);
    }

    public static void postRequest(Context context, String url, Map<String, String> params, ConnectionDelegate delegate) {
        send("POST", url, params, delegate, true);
    }

    /** The URL as it is sent: pointed at the server named by "provider.server" when that is set. */
    public static String resolve(String url) {
        String server = System.getProperty("provider.server");
        if (server == null || url == null || !url.matches("(?i)https?://.*")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    private static void send(final String method, final String url, final Map<String, String> params,
                             final ConnectionDelegate delegate, final boolean json) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String form = encode(params);
                    // Only spaces are escaped here; the parameters were already encoded by encode.
                    String target = resolve(url).replace(" ", "%20");
                    if (method.equals("GET") && !form.isEmpty()) {
                        // GET parameters join an existing query with & or start one with ?:
                        // "/x?a=1" plus "b=2" gives "/x?a=1&b=2".
                        target += (target.contains("?") ? "&" : "?") + form;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod(method);
                    // POST sends the same encoded form as the body; with no parameters an empty
                    // body is written.
                    if (method.equals("POST")) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    final int status = connection.getResponseCode();
                    // Error statuses are read from the error stream, which may be null; read turns
                    // that into an empty body.
                    InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                    final String body = read(in);
                    connection.disconnect();
                    if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        answer(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onConnectionError(status, body);
                            }
                        }, delegate);
                    } else if (json) {
                        // Parsed here, off the main thread, so a body that is not a JSON object
                        // throws into the catch below and reaches the delegate as an ANError
                        // instead of onConnectionSuccess.
                        final JSONObject response = new JSONObject(body);
                        answer(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onConnectionSuccess(response);
                            }
                        }, delegate);
                    } else {
                        answer(new Runnable() {
                            @Override
                            public void run() {
                                delegate.onConnectionSuccess(body);
                            }
                        }, delegate);
                    }
                } catch (final Exception e) {
                    Log.d("DataLoader", method + " " + url + " failed: " + e);
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onConnectionError(new ANError(e));
                        }
                    }, delegate);
                }
            }
        });
    }

    private static void answer(Runnable callback, ConnectionDelegate delegate) {
        // With a null delegate nothing is posted, though the request has still been sent.
        if (delegate != null) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Pairs keep the map's iteration order. A null value becomes the text "null", and
                // URLEncoder writes a space as "+".
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        // The bytes are decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
