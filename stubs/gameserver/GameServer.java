/*
 * Stand-in for the game's login and order servers, on this machine only.
 * HTTP (the port of the base URL it is given, on 127.0.0.1), every answer Base64 of UTF-8 JSON:
 * - /g/sdkv2/fbuser.jsp, /g/sdkv2/gguser.jsp check a sign-in: an empty 3rd_token is refused with
 *   code "1"; otherwise code "0" and the third-party id that csg.jsp later expects.
 * - /g/bbsgm/csg.jsp gives the game account of a checked 3rd_id: uid (nickname), u (user id),
 *   p (token) and iscreate, "1" the first time and "0" after; an unchecked id is refused.
 * Order uploads on 127.0.0.1:9097 and 9098: a frame of 0x03, a little-endian 2-byte length (data
 * plus 4), the JSON data and its little-endian Adler-32. A frame whose sum matches is kept in
 * uploads and answered 0x01, one that does not is answered 0x02.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Adler32;

public class GameServer {
    public static final int[] UPLOAD_PORTS = {9097, 9098};

    /** The JSON of each upload whose checksum matched, in order of arrival. */
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    /** Game accounts by third-party id: {nickname, user id, token}. */
    public final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();

    private final AtomicInteger nextUser = new AtomicInteger(100001);
    private final HttpServer http;
    private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();

    public GameServer(String baseUrl) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, new URL(baseUrl).getPort()), 0);
        http.createContext("/g/sdkv2/fbuser.jsp", ex -> answer(ex, check("facebook", form(ex))));
        http.createContext("/g/sdkv2/gguser.jsp", ex -> answer(ex, check("google", form(ex))));
        http.createContext("/g/bbsgm/csg.jsp", ex -> answer(ex, account(form(ex))));
        http.start();
        for (int port : UPLOAD_PORTS) {
            final ServerSocket ss = new ServerSocket(port, 10, local);
            sockets.add(ss);
            Thread t = new Thread(() -> acceptUploads(ss), "upload-" + port);
            t.setDaemon(true);
            t.start();
        }
    }

    public void stop() throws IOException {
        http.stop(0);
        for (ServerSocket ss : sockets) {
            ss.close();
        }
    }

    private String check(String cpid, Map<String, String> form) {
        if (form.getOrDefault("3rd_token", "").isEmpty()) {
            return "{\"code\":\"1\",\"data\":\"TOKEN_EMPTY\"}";
        }
        String id = cpid + "_" + form.get("3rd_userid");
        accounts.putIfAbsent(id, new String[0]);
        return "{\"code\":\"0\",\"id\":\"" + id + "\"}";
    }

    private String account(Map<String, String> form) {
        String id = form.getOrDefault("3rd_id", "");
        String[] acc = accounts.get(id);
        if (acc == null) {
            return "{\"code\":\"1\",\"data\":\"UNCHECKED\"}";
        }
        String isCreate = "0";
        if (acc.length == 0) {
            int user = nextUser.getAndIncrement();
            acc = new String[]{"player" + user, String.valueOf(user), ""};
            isCreate = "1";
        }
        acc[2] = UUID.randomUUID().toString();
        accounts.put(id, acc);
        return "{\"uid\":\"" + acc[0] + "\",\"u\":\"" + acc[1] + "\",\"p\":\"" + acc[2] + "\",\"iscreate\":\"" + isCreate + "\"}";
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] body = Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private void acceptUploads(ServerSocket ss) {
        while (!ss.isClosed()) {
            try (Socket s = ss.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                in.readByte();
                int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                byte[] data = new byte[len - 4];
                in.readFully(data);
                int sum = in.readUnsignedByte() | in.readUnsignedByte() << 8 | in.readUnsignedByte() << 16 | in.readUnsignedByte() << 24;
                Adler32 adler = new Adler32();
                adler.update(data);
                boolean ok = (int) adler.getValue() == sum;
                if (ok) {
                    uploads.add(new String(data, StandardCharsets.UTF_8));
                }
                s.getOutputStream().write(frame(ok ? 0x01 : 0x02));
            } catch (IOException e) {
                // closed by stop(), or a broken frame: wait for the next one
            }
        }
    }

    /** 0x03, length 5, the result byte, and the result byte's Adler-32. */
    private static byte[] frame(int result) {
        Adler32 adler = new Adler32();
        adler.update(result);
        int sum = (int) adler.getValue();
        return new byte[]{0x03, 5, 0, (byte) result, (byte) sum, (byte) (sum >> 8), (byte) (sum >> 16), (byte) (sum >> 24)};
    }
}
