/*
 * Sends API requests and downloads, each on a new thread, and reports the outcome to a
 * ResultHandler. request checks the in-memory cache, calls execute with retries, parses the JSON
 * reply and posts the result through success or failure to the main looper. download streams to a
 * file through copy, which posts progress. All request threads share the cache map, so it is
 * reached only through the synchronized getCached and putCached. onStart is called directly by the
 * calling method before its thread starts.
 */
package com.zalmetec.sunny.common.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmetec.sunny.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the backend. Every request runs on its own thread; the ResultHandler callbacks are
 * posted to the main thread. Paths are relative to AppConfig.BASE_URL.
 */
public class HttpConnection {

    /**
     * Separates the parts of a multipart body; it must not occur inside any part's content, and
     * the same value goes into the Content-Type header.
     */
    private static final String BOUNDARY = "----SunnyFormBoundary7MA4YWxkTrZu0gW";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static HttpConnection connection;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Successful replies kept for RequestPolicy.setExpireMinutes, by method, URL and body.
     */
    private final Map<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

    private HttpConnection() {
    }

    public static synchronized HttpConnection getConnection() {
        if (connection == null) {
            connection = new HttpConnection();
        }
        return connection;
    }

    /**
     * GET BASE_URL + path + "/" + segment for each segment. The last segment may carry a query,
     * e.g. "1?city=苏州市".
     */
    public void httpGet(String path, ResultHandler handler, String... segments) {
        httpGet(path, handler, RequestPolicy.getDefaultPolicy(), segments);
    }

    public void httpGet(String path, ResultHandler handler, RequestPolicy policy, String... segments) {
        StringBuilder url = new StringBuilder(getUrl(path));
        // Segments are joined with slashes: path "list" with segments "2" and "1?city=x" gives
        // BASE_URL + "list/2/1?city=x". They are passed raw, since encoding happens later in
        // request.
        for (String segment : segments) {
            url.append("/").append(segment);
        }
        request("GET", url.toString(), null, null, handler, policy);
    }

    /**
     * POST the params as a JSON body.
     */
    public void httpPostViaJson(String path, Map<String, Object> params, ResultHandler handler) {
        httpPostViaJson(path, params, handler, RequestPolicy.getDefaultPolicy());
    }

    public void httpPostViaJson(String path, Map<String, Object> params, ResultHandler handler, RequestPolicy policy) {
        byte[] body = JSON.toJSONString(params).getBytes(UTF_8);
        request("POST", getUrl(path), "application/json; charset=UTF-8", body, handler, policy);
    }

    /**
     * POST the params as a form. The only caller passes multipart = true with a File among the
     * values; a File is sent as a file part, any other value as text.
     */
    public void postViaForm(String path, Map<String, Object> params, ResultHandler handler, boolean multipart) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each part opens with two dashes and the boundary, then its headers, a blank
                // line, its content and a CRLF; the final boundary gets two trailing dashes, as
                // multipart/form-data requires.
                body.write(("--" + BOUNDARY + "\r\n").getBytes(UTF_8));
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    body.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes(UTF_8));
                    InputStream in = new FileInputStream(file);
                    // The whole file is read into memory, so the complete body exists before the
                    // request thread starts.
                    copy(in, body, null, 0);
                    in.close();
                } else {
                    // String concatenation sends a non-File value as its toString text, and a null
                    // value as "null".
                    body.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue()).getBytes(UTF_8));
                }
                body.write("\r\n".getBytes(UTF_8));
            }
            body.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF_8));
        } catch (IOException e) {
            // onStart is called first so the handler still sees the usual start, failure, finish
            // order although no request is made.
            handler.onStart();
            failure(handler, "文件读取失败");
            return;
        }
        request("POST", getUrl(path), "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray(), handler,
                RequestPolicy.getDefaultPolicy());
    }

    /**
     * Download the absolute url into dir/fileName, reporting progress with onProcess;
     * onSuccess gets the path of the file.
     */
    public void download(final File dir, final String fileName, final String url, final ResultHandler handler) {
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File file = new File(dir, fileName);
                    // The URL is encoded like API URLs but used as given, without BASE_URL.
                    conn = open("GET", encodeUrl(url));
                    // An HTTP error status becomes an IOException, so it ends in the same "下载失败"
                    // failure as a network error.
                    if (conn.getResponseCode() >= 400) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the length is unknown; that value reaches
                    // onProcess unchanged as total.
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out, handler, total);
                    } finally {
                        out.close();
                        in.close();
                    }
                    success(handler, file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    failure(handler, "下载失败");
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private void request(final String method, final String url, final String contentType, final byte[] body,
                         final ResultHandler handler, final RequestPolicy policy) {
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The key joins method, URL and body text, so the same path with different params
                // is cached separately; a GET has no body part.
                String key = method + " " + url + (body == null ? "" : " " + new String(body, UTF_8));
                // forceUpdate skips only this lookup; a fresh successful reply is still stored
                // below when expireMinutes is positive.
                if (policy.expireMinutes > 0 && !policy.forceUpdate) {
                    String cached = getCached(key);
                    if (cached != null) {
                        success(handler, cached);
                        return;
                    }
                }
                String reply = null;
                // Loops until a reply arrives: attempt i fails for good once i reaches retryTime,
                // so retryTime 0 makes one attempt and retryTime 2 makes three, with no pause
                // between them.
                for (int i = 0; reply == null; i++) {
                    try {
                        // encodeUrl runs on each attempt, and an HTTP status of 400 or more also
                        // counts as a failed attempt and is retried.
                        reply = execute(method, encodeUrl(url), contentType, body);
                    } catch (IOException e) {
                        if (i >= policy.retryTime) {
                            e.printStackTrace();
                            failure(handler, "网络连接失败，请稍后重试");
                            return;
                        }
                    }
                }
                JSONObject json = null;
                try {
                    // Any parse error is caught and leaves json null, which then becomes the parse
                    // failure.
                    json = JSON.parseObject(reply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (json == null) {
                    failure(handler, "数据解析失败");
                } else if (json.getIntValue("code") != 0) {
                    // For a nonzero code, dataOnly sends the server's msg to onFailure, and
                    // otherwise the whole reply goes to onSuccess; either way nothing is cached,
                    // since only the code 0 branch calls putCached.
                    if (policy.dataOnly) {
                        failure(handler, json.getString("msg"));
                    } else {
                        success(handler, reply);
                    }
                } else {
                    if (policy.expireMinutes > 0) {
                        putCached(key, reply, policy.expireMinutes);
                    }
                    success(handler, reply);
                }
            }
        }).start();
    }

    private String execute(String method, String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = open(method, url);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Fixed-length streaming sends the exact Content-Length and writes the body
                // without the connection buffering it again.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request and waits for the status; a 4xx or 5xx reply is
            // thrown as IOException, so its body is never read.
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(in, reply, null, 0);
            in.close();
            return new String(reply.toByteArray(), UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // Connecting may take up to 10 seconds and each read may wait up to 20 seconds before a
        // timeout IOException, which counts as a failed attempt.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        return conn;
    }

    /**
     * Copies the stream; with a handler, onProcess is posted after each block.
     */
    private void copy(InputStream in, OutputStream out, final ResultHandler handler, final long total)
            throws IOException {
        byte[] buffer = new byte[8192];
        long current = 0;
        int count;
        // read may return fewer bytes than the 8192-byte buffer holds, so the number of progress
        // posts depends on the stream, not only on the size.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            current += count;
            if (handler != null) {
                // current keeps changing on this thread, so each posted callback needs its own
                // final copy of the count.
                final long done = current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProcess(done, total);
                    }
                });
            }
        }
    }

    private void success(final ResultHandler handler, final String response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.onSuccess(response);
                } finally {
                    handler.onFinish();
                }
            }
        });
    }

    private void failure(final ResultHandler handler, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.onFailure(message);
                } finally {
                    handler.onFinish();
                }
            }
        });
    }

    private synchronized String getCached(String key) {
        CacheEntry entry = cache.get(key);
        // An expired entry is not removed; it is only ignored until the same key is stored again.
        if (entry == null || entry.expireTime < System.currentTimeMillis()) {
            return null;
        }
        return entry.reply;
    }

    private synchronized void putCached(String key, String reply, int expireMinutes) {
        CacheEntry entry = new CacheEntry();
        entry.reply = reply;
        // The long literal makes the product long, so large minute counts cannot overflow int; 5
        // minutes give an expiry 300000 ms from now.
        entry.expireTime = System.currentTimeMillis() + expireMinutes * 60000L;
        cache.put(key, entry);
    }

    /**
     * BASE_URL + path; a leading "/" of the path is dropped.
     */
    private static String getUrl(String path) {
        // With BASE_URL ending in a slash, as its default does, "/list" and "list" both give
        // BASE_URL + "list".
        return AppConfig.BASE_URL + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * Percent-encodes (UTF-8) the characters a URL cannot carry as they are, such as the Chinese
     * city name; "/", "?", "=" and "&" stay as they are.
     */
    private static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        // Works on UTF-8 bytes, so each byte of a non-ASCII character becomes its own %XX; bytes
        // 0x21 to 0x7E stay and a space becomes %20. "%" itself is kept, so already encoded text
        // is not encoded twice.
        for (byte b : url.getBytes(UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f) {
                sb.append((char) c);
            } else {
                sb.append(String.format("%%%02X", c));
            }
        }
        return sb.toString();
    }

    private static class CacheEntry {
        String reply;
        long expireTime;
    }
}
