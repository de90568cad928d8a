// Stand-in backend replacement (test/start harness only): stands in for the app's remote server at every host the app
// names (dispatch on the path after /userproduct/api/3.0.0/), for its web pages and images, and for the WeChat, Weibo
// and QQ user-info APIs. This file holds the HTTP side (JDK com.sun.net.httpserver on 127.0.0.1), the reqData
// decryption, the multipart parser, the static content and the routing of the app's https/http traffic to it;
// Backend.java holds the state and the endpoint logic.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    static final String API = "/userproduct/api/3.0.0/";
    static final String AES_KEY = "wUqE2yObTkQx8j63";
    static final String PORT_PROPERTY = "standin.port";

    private static StandInServer instance;

    private final HttpServer http;
    private final Backend backend;

    /** Starts the server once per class loader and (re)points the app's traffic at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        route(instance.port());
        return instance;
    }

    private StandInServer() throws IOException {
        backend = new Backend(loadConfig());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        }));
        // started from a daemon thread so that the server's dispatcher thread is a daemon too and never keeps the JVM up
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[standin] backend listening on http://127.0.0.1:" + port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ---- test accessors ----

    /** The last code sent to phone for the type (registerCode, forgetPasswordCode, ...), or null. */
    public String lastCode(String phone, String type) {
        return backend.lastCode(phone, type);
    }

    /** opType of every eventLog/addLogV2 call, in arrival order. */
    public List<String> eventOpTypes() {
        return backend.eventOpTypes();
    }

    /** Number of user/activate calls received. */
    public int activationCount() {
        return backend.activationCount();
    }

    /** A copy of everything the server keeps about the user with this phone, or null when there is none. */
    public JsonObject userState(String phone) {
        return backend.userState(phone);
    }

    /** Moves the due date of the user's lent loan by days (negative: into the past, e.g. to make it overdue). */
    public void moveDueDate(String phone, int days) {
        backend.moveDueDate(phone, days);
    }

    /** Sets the version code and name that config/getConfig's upgradeInfo announces. */
    public void publishVersion(int code, String name) {
        backend.publishVersion(code, name);
    }

    /** Forgets all users, sessions, codes, bindings and logs. */
    public void reset() {
        backend.reset();
    }

    // ---- routing ----

    private static void route(int port) {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            URL.setURLStreamHandlerFactory(new HttpsToLocal());
        } catch (Error alreadySet) {
            // installed before (maybe by this class in another class loader); it reads the port property each time
        }
    }

    /** Opens every https URL as http://127.0.0.1:<standin.port><same path and query>. */
    static final class HttpsToLocal implements URLStreamHandlerFactory {
        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if (!"https".equals(protocol)) {
                return null;
            }
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                    return new URL("http", "127.0.0.1", port, u.getFile()).openConnection(Proxy.NO_PROXY);
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                    // The JDK's handler connects through the proxy passed in; this one ignores p
                    // and connects directly, as above.
                    return openConnection(u);
                }

                @Override
                protected int getDefaultPort() {
                    return 443;
                }
            };
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            int at = path.indexOf(API);
            if (at >= 0) {
                JsonObject params = new JsonObject();
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                addParams(params, query);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, type, params, files);
                } else {
                    addParams(params, parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                reply = backend.call(path.substring(at + API.length()), params, files, ip);
            } else if (path.endsWith("/sns/userinfo") || path.endsWith("/2/users/show.json")
                    || path.endsWith("/v3/user/get_info")) {
                reply = backend.thirdPartyInfo(path, query);
            } else if (path.contains("/static/") || path.contains("/userproduct/web/")) {
                reply = staticContent(path);
            } else {
                reply = new Reply(404, "text/plain; charset=utf-8", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** Adds plain fields; a reqData field is decrypted and its JSON entries added instead. */
    private static void addParams(JsonObject params, Map<String, String> fields) {
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if ("reqData".equals(e.getKey())) {
                JsonObject json = JsonParser.parseString(decrypt(e.getValue())).getAsJsonObject();
                for (Map.Entry<String, JsonElement> j : json.entrySet()) {
                    params.add(j.getKey(), j.getValue());
                }
            } else {
                params.addProperty(e.getKey(), e.getValue());
            }
        }
    }

    /** AES/ECB/PKCS5Padding with the shared key over Base64 text; text that is already JSON passes through. */
    static String decrypt(String text) {
        String t = text.trim();
        if (t.startsWith("{")) {
            return t;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(t)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("reqData cannot be decrypted: " + e, e);
        }
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    /** multipart/form-data: parts with a filename go to files, the others are text fields. */
    private static void parseMultipart(byte[] body, String contentType, JsonObject params, Map<String, byte[]> files) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            if (name != null) {
                if (headerValue(headers, "filename") != null) {
                    files.put(name, data);
                } else {
                    Map<String, String> one = new HashMap<String, String>();
                    one.put(name, new String(data, StandardCharsets.UTF_8));
                    addParams(params, one);
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    return piece.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject loadConfig() throws IOException {
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("standin/config.json");
        if (in == null) {
            throw new IOException("classpath resource standin/config.json is missing");
        }
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    // ---- web pages and images ----

    /** /static/<name>.png is a generated picture; <name>.html and /userproduct/web/.../<name> are pages from config "pages". */
    private Reply staticContent(String path) throws IOException {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String name = p.substring(p.lastIndexOf('/') + 1);
        if (name.endsWith(".png")) {
            boolean avatar = name.startsWith("avatar");
            return new Reply(200, "image/png", png(name, avatar ? 160 : 720, avatar ? 160 : 300));
        }
        if (name.endsWith(".html")) {
            name = name.substring(0, name.length() - 5);
        }
        JsonObject page = backend.page(name);
        if (page == null) {
            return new Reply(404, "text/plain; charset=utf-8", ("no page " + name).getBytes(StandardCharsets.UTF_8));
        }
        String title = page.get("title").getAsString();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2><p>" + page.get("text").getAsString() + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A w x h RGB PNG: a horizontal gradient whose colour comes from the name. */
    static byte[] png(String name, int w, int h) throws IOException {
        int hash = name.hashCode();
        int r = 40 + (hash & 0x7f), g = 60 + ((hash >> 8) & 0x7f), b = 110 + ((hash >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            int k = x * 100 / w;
            row[1 + 3 * x] = (byte) Math.min(255, r + k);
            row[2 + 3 * x] = (byte) Math.min(255, g + k);
            row[3 + 3 * x] = (byte) Math.min(255, b + k / 2);
        }
        for (int y = 0; y < h; y++) {
            z.write(row);
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** One HTTP answer. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
