/*
 * Turns a Request into a GET URL by appending its params as an encoded query, sends it through
 * HttpURLConnection with 30-second connect and read timeouts, and returns the status code with the
 * whole body in a Response. A 2xx reply is read from the input stream and any other status from
 * the error stream, so callers also get the body of a failed reply.
 */
package com.zenlanor.cma.clauncher.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class CHttpClient {

    /** Sends the request with its params as the query; null when the connection fails. */
    public Response get(Request request) {
        StringBuilder url = new StringBuilder(request.url);
        // The first param is joined with '?' unless the url already has a query; every later one
        // uses '&'. For example, "/a" with channel=preview gives "/a?channel=preview".
        char separator = request.url.indexOf('?') < 0 ? '?' : '&';
        HttpURLConnection connection = null;
        try {
            for (Map.Entry<String, Object> param : request.params.entrySet()) {
                url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                separator = '&';
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(30 * 1000);// 30s
            connection.setReadTimeout(30 * 1000);// 30s
            connection.setRequestMethod(request.method.name());
            Response response = new Response();
            response.status = connection.getResponseCode();
            // A non-2xx reply with no body can have a null error stream; readAll then returns an
            // empty array rather than null.
            InputStream in = response.status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            response.body = readAll(in);
            return response;
        } catch (IOException e) {
            // An encoding, connect or read failure loses the status, so callers can only tell that
            // no Response came.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies the stream in 8 KB chunks until end of stream and closes it even when a read throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }
}
