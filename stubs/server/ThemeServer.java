/*
 * Stand-in for the theme server, which cannot be had here. It answers the app's two API calls and
 * serves the apk, all computed from the files in one folder:
 *   the newest *.apk is the latest launcher apk, served under /apk/<name> with Range support;
 *   support.properties maps a template id to the comma-separated launcher version codes that support it.
 * Start: java stubs/server/ThemeServer.java <port> <folder>   (listens on 127.0.0.1)
 * The app keeps its URLs and reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemeServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** Each request seen: its path and query, then its Range header when it has one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    private final File folder;

    private ThemeServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static ThemeServer start(int port, File folder) throws IOException {
        return new ThemeServer(port, folder);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ThemeServer themeServer = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Theme server stand-in on 127.0.0.1:" + themeServer.port() + ", folder " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String range = exchange.getRequestHeaders().getFirst("Range");
        String request = path + (query == null ? "" : "?" + query) + (range == null ? "" : " " + range);
        requests.add(request);
        System.out.println(exchange.getRequestMethod() + " " + request);
        if (path.equals("/client/apk/getLastestApk.do")) {
            latestApk(exchange);
        } else if (path.equals("/client/themetemplate/get.do")) {
            supportLaunchers(exchange, query(query).get("templateId"));
        } else if (path.startsWith("/apk/")) {
            apk(exchange, new File(folder, path.substring("/apk/".length())), range);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private void latestApk(HttpExchange exchange) throws IOException {
        File newest = null;
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(".apk") && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        if (newest == null) {
            json(exchange, "{\"data\":{\"code\":404}}");
            return;
        }
        json(exchange, "{\"data\":{\"code\":100,\"md5\":\"" + md5(newest) + "\",\"size\":" + newest.length()
                + ",\"url\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/" + newest.getName() + "\"}}");
    }

    private void supportLaunchers(HttpExchange exchange, String templateId) throws IOException {
        Properties support = new Properties();
        File file = new File(folder, "support.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                support.load(in);
            }
        }
        String launchers = templateId == null ? null : support.getProperty(templateId);
        if (launchers == null) {
            json(exchange, "{\"data\":{\"code\":404}}");
            return;
        }
        List<String> codes = new ArrayList<String>();
        for (String code : launchers.split(",")) {
            codes.add(Integer.toString(Integer.parseInt(code.trim())));
        }
        json(exchange, "{\"data\":{\"code\":100,\"templateId\":\"" + templateId + "\",\"launchers\":["
                + String.join(",", codes) + "]}}");
    }

    private void apk(HttpExchange exchange, File file, String range) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long first = 0;
        long last = length - 1;
        int status = 200;
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            first = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                last = Math.min(last, Long.parseLong(matcher.group(2)));
            }
            if (first > last) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        long count = last - first + 1;
        exchange.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(first);
            byte[] buf = new byte[8192];
            int len;
            while (count > 0 && (len = in.read(buf, 0, (int) Math.min(buf.length, count))) != -1) {
                out.write(buf, 0, len);
                count -= len;
            }
        }
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
