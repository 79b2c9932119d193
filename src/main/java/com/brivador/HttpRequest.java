/*
 * Sends one request to the game server and hands the answer to a Handler: what -2 with the body's
 * bytes, or what -1 when the request failed. http_type "3" posts http_data; any other type sends
 * it as the query. Without http_url the account server's csg.jsp is asked.
 */
package com.brivador;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequest {
    public static final int MSG_OK = -2;
    public static final int MSG_FAIL = -1;

    private final Context context;

    public HttpRequest(Context context) {
        this.context = context;
    }

    /**
     * headers: extra request headers, or null; sync: run on the calling thread instead of a worker.
     */
    public void send(final Handler handler, final RequestParams params, final Map<String, String> headers, boolean sync) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                byte[] body = request(params.getParams(), headers);
                handler.sendMessage(handler.obtainMessage(body == null ? MSG_FAIL : MSG_OK, body));
            }
        };
        if (sync) {
            task.run();
        } else {
            new Thread(task).start();
        }
    }

    private byte[] request(Map<String, String> map, Map<String, String> headers) {
        String url = map.get("http_url");
        if (CommonUtil.isEmpty(url)) {
            url = ServerConfig.baseUrl + "/g/bbsgm/csg.jsp";
        }
        String data = CommonUtil.nullToEmpty(map.get("http_data"));
        boolean post = "3".equals(map.get("http_type"));
        Logger.log(context.getPackageName(), map.get("cmdType"), url, data);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + data).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(data.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.log("http status " + conn.getResponseCode(), url);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toByteArray();
        } catch (Exception e) {
            Logger.log("http error", url, e);
            return null;
        }
    }
}
