// Stand-in for xUtils 2's HttpUtils (the library is not served), over HttpURLConnection.
// Requests run on a background thread and their callbacks are delivered on the main looper.
// HttpURLConnection honours the JVM's http.proxyHost/http.proxyPort setting.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int cacheSize = 100;
    /** GET answers by URL, each with the time it expires, shared by all instances; the least used go first. */
    public static final Map<String, Object[]> sHttpCache = Collections.synchronizedMap(
            new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                    return size() > cacheSize;
                }
            });
    private static long defaultExpiry = 60000;

    private long currentExpiry = defaultExpiry;

    private int connTimeout = 15000;
    private int soTimeout = 15000;
    private int retryCount = 0;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public HttpUtils configTimeout(int timeout) {
        this.connTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        currentExpiry = expiry;
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        defaultExpiry = expiry;
        currentExpiry = expiry;
        return this;
    }

    /** The shared GET cache keeps at most this many answers; 0 keeps none. */
    public HttpUtils configHttpCacheSize(int size) {
        synchronized (sHttpCache) {
            cacheSize = size;
            Iterator<String> leastUsed = sHttpCache.keySet().iterator();
            while (sHttpCache.size() > size) {
                leastUsed.next();
                leastUsed.remove();
            }
        }
        return this;
    }

    /**
     * Only String results are handled here and nothing is returned; xUtils's send is generic over
     * the callback's result type and returns an HttpHandler that can cancel the request.
     */
    public void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        callBack.onStart();
        final long expiry = currentExpiry;
        EXECUTOR.execute(new Runnable() {
            public void run() {
                String key = method == HttpMethod.GET ? fullUrl(url, params) : null;
                Object[] cached = key == null ? null : sHttpCache.get(key);
                if (cached != null && (Long) cached[1] > System.currentTimeMillis()) {
                    succeed(callBack, new ResponseInfo<String>((String) cached[0]));
                    return;
                }
                for (int i = 0;; i++) {
                    try {
                        HttpURLConnection conn = open(url, params, method);
                        int code = conn.getResponseCode();
                        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        copy(in, out, -1, null);
                        String body = out.toString("UTF-8");
                        if (code >= 300) {
                            fail(callBack, new HttpException(code, body), body);
                        } else {
                            if (key != null && expiry > 0) {
                                sHttpCache.put(key, new Object[] { body, System.currentTimeMillis() + expiry });
                            }
                            succeed(callBack, new ResponseInfo<String>(body));
                        }
                        return;
                    } catch (IOException e) {
                        if (i >= retryCount) {
                            fail(callBack, new HttpException(e.toString(), e), e.toString());
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * autoRename is ignored, so the file always keeps the target name, and nothing is returned;
     * xUtils renames the file from the answer's Content-Disposition name and returns an
     * HttpHandler.
     */
    public void download(final String url, final String target, final boolean autoResume,
            boolean autoRename, final RequestCallBack<File> callBack) {
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    File file = new File(target);
                    long have = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = open(url, null, HttpMethod.GET);
                    if (have > 0) {
                        conn.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(callBack, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
                        return;
                    }
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                    long total = conn.getContentLengthLong() + (append ? have : 0);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file, append);
                    copy(conn.getInputStream(), out, total, callBack);
                    out.close();
                    succeed(callBack, new ResponseInfo<File>(file));
                } catch (IOException e) {
                    fail(callBack, new HttpException(e.toString(), e), e.toString());
                }
            }
        });
    }

    private static String fullUrl(String url, RequestParams params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params.getQueryStringParams()) {
                query.append(query.length() == 0 ? "" : "&").append(encode(p.getName())).append('=')
                        .append(encode(p.getValue()));
            }
        }
        return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    private HttpURLConnection open(String url, RequestParams params, HttpMethod method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl(url, params)).openConnection();
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(soTimeout);
        conn.setRequestMethod(method.name());
        HttpEntity entity = params == null ? null : params.getEntity();
        if (entity != null) {
            conn.setDoOutput(true);
            if (entity.getContentType() != null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
        }
        return conn;
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> progress)
            throws IOException {
        if (in == null) {
            return;
        }
        byte[] buf = new byte[8192];
        long done = 0;
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
            done += n;
            if (progress != null) {
                final long current = done;
                MAIN.post(new Runnable() {
                    public void run() {
                        progress.onLoading(total, current, false);
                    }
                });
            }
        }
        in.close();
    }

    private static <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        MAIN.post(new Runnable() {
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException e, final String msg) {
        MAIN.post(new Runnable() {
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }
}
