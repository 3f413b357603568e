// Stands in for the app's backend (http://<host>:8080/neighbour-goods/...) and the Taobao-affiliate
// API it reads (api.vephp.com/products, /hcid, apis.vephp.com/super), plus the Qiniu form upload:
// one small HTTP server on 127.0.0.1 whose answers are computed from its own state (Store).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String PREFIX = "/neighbour-goods/";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String> requests = new ArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // the data file's image host is this server
        store = new Store("backend/catalogue.json", "http://127.0.0.1:" + getPort() + "/");
        api = new Api(store);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = new BackendServer(port);
        s.start();
        System.out.println("Backend replacement listening on http://127.0.0.1:" + s.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // ---- state a test may read or set ----

    /** The last code "sent" to the phone by user/sendSmsEncrypt (any codeStatus), or null. */
    public String getLastSmsCode(String phone) {
        synchronized (store) {
            String prefix = "SMS to " + phone + ": ";
            for (int i = store.smsLines.size() - 1; i >= 0; i--) {
                if (store.smsLines.get(i).startsWith(prefix)) {
                    return store.smsLines.get(i).substring(prefix.length());
                }
            }
            return null;
        }
    }

    /** Every SMS line printed so far, "SMS to <phone>: <code>", oldest first (used codes included). */
    public List<String> getSmsLog() {
        synchronized (store) {
            return new ArrayList<>(store.smsLines);
        }
    }

    /** The operator's review of a published goods: 5 shown, 0 pending, 3 rejected. */
    public boolean setGoodsStatus(int goodsId, int status) {
        synchronized (store) {
            Store.Goods g = store.goods(goodsId, 0);
            if (g == null) {
                return false;
            }
            g.status = status;
            return true;
        }
    }

    /** The bytes stored under a Qiniu key, or null. */
    public byte[] getUpload(String key) {
        synchronized (store) {
            Store.Upload u = store.uploads.get(key);
            return u == null ? null : u.bytes.clone();
        }
    }

    /** Every request received so far, "METHOD /path?query" (query as sent), oldest first. */
    public List<String> getRequests() {
        synchronized (store) {
            return new ArrayList<>(requests);
        }
    }

    /** How many requests are being answered right now. */
    public int getAnswering() {
        return answering.get();
    }

    /** Direct access to the state, for a test that checks what the app changed; lock it while reading. */
    public Store getStore() {
        return store;
    }

    /** A refused Qiniu upload: answered with its HTTP code and {"error": ...}. */
    private static class UploadError {
        final int code;
        final String error;

        UploadError(int code, String error) {
            this.code = code;
            this.error = error;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        answering.incrementAndGet();
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            Params p;
            try {
                p = Params.parse(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            } catch (Params.Fail f) {
                sendJson(ex, 400, Api.fail(f.getMessage()));
                return;
            }
            Object answer;
            synchronized (store) {
                String query = ex.getRequestURI().getRawQuery();
                requests.add(method + " " + path + (query == null ? "" : "?" + query));
                answer = route(ex, method, path, p);
            }
            if (answer instanceof UploadError) {
                sendJson(ex, ((UploadError) answer).code, Api.m("error", ((UploadError) answer).error));
            } else if (answer instanceof Store.Upload) {
                Store.Upload u = (Store.Upload) answer;
                ex.getResponseHeaders().set("Content-Type", u.contentType);
                ex.sendResponseHeaders(200, u.bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(u.bytes);
                }
            } else if (answer == null) {
                sendJson(ex, 404, Api.fail("没有该接口: " + method + " " + path));
            } else {
                sendJson(ex, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, Api.fail("服务器错误: " + e));
        } finally {
            ex.close();
            answering.decrementAndGet();
        }
    }

    private Object route(HttpExchange ex, String method, String path, Params p) {
        try {
            // uploaded files first: the app's keys begin with "neighbour-goods/" too
            String key = Params.decode(path.getBytes(StandardCharsets.ISO_8859_1), 1, path.length(), false);
            if ("GET".equals(method) && store.uploads.containsKey(key)) {
                return store.uploads.get(key);
            }
            if (path.startsWith(PREFIX)) {
                return api.call(path.substring(PREFIX.length()), p);
            }
            switch (path) {
                case "/products": return api.products(p);
                case "/hcid": return api.hcid(p);
                case "/super": return api.superSearch(p);
                case "/": return "POST".equals(method) ? upload(ex, p) : null;
                default: return null;
            }
        } catch (Params.Fail f) {
            return Api.fail(f.getMessage());
        }
    }

    /** The Qiniu form upload: fields token, key, crc32 and the part "file". */
    private Object upload(HttpExchange ex, Params p) {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        String token = p.opt("token", null);
        Params.Field file = p.field("file");
        String key = p.opt("key", null);
        if (file == null || file.bytes == null) {
            return new UploadError(400, "file is empty");
        }
        if (key == null) {
            key = Qiniu.etag(file.bytes);
        }
        String error = Qiniu.check(store, token, key);
        if (error != null) {
            return new UploadError(401, error);
        }
        if (!Qiniu.crcMatches(file.bytes, p.opt("crc32", null))) {
            return new UploadError(406, "crc32 not match");
        }
        String type = URLConnection.guessContentTypeFromName(file.filename == null ? key : file.filename);
        store.uploads.put(key, new Store.Upload(file.bytes, type == null ? "application/octet-stream" : type));
        return Api.m("key", key, "hash", Qiniu.etag(file.bytes));
    }

    private void sendJson(HttpExchange ex, int code, Object answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
