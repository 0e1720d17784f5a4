package com.utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * The one exchange behind HttpGetRequest, HttpPostRequest and HttpPutRequest. It sends the request
 * to ServerUrl.of(url), so the server setting applies, and returns the reply's body. Any failure
 * (no connection, a timeout, a status outside 2xx) gives "", never null and never an exception;
 * with accept401 a 401 reply's body is returned as well. It blocks, so it must run off the UI
 * thread.
 */
class HttpExchange {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * A null body sends none; otherwise the body goes out as JSON in UTF-8. The body is not
     * streamed (no fixed-length mode): in that mode the JDK's connection, the one Robolectric
     * runs, gives no error stream for a 401, and processWith401 needs that body.
     */
    static String send(String method, String url, String body, boolean accept401) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerUrl.of(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (body != null) {
                byte[] bytes = body.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                return read(connection.getInputStream());
            }
            if (accept401 && status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return read(connection.getErrorStream());
            }
            Log.e("HttpExchange", method + " " + url + " answered " + status);
            return "";
        } catch (IOException | RuntimeException e) {
            Log.e("HttpExchange", method + " " + url + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A reply without a body (a null stream) reads as "".
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }
}
