/*
 * Stand-in for the gym app's server: keeps state in memory and computes every answer from the requests and
 * stubs/server/data.json.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves the app's paths (see Api) on http://localhost:8090/ and the files under files/ (uploads first, then
 * stubs/server/files/). Answers are {"code": ..., "data": ...}; one log line per request goes to stdout.
 */
public final class GymServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8090;

    private static Store store;
    private static boolean started;

    private final Store s;
    private final Api api;
    private final Gson gson = new Gson();

    private GymServer(Store store) {
        this.s = store;
        this.api = new Api(store);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = create(port);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Gym stand-in server on http://localhost:" + port + "/");
    }

    /**
     * For tests: starts the server in this JVM on 8090 with daemon threads, once. A second call does nothing, and
     * so does a port already served by another copy.
     */
    public static void startOnce() {
        startOnce(DEFAULT_PORT);
    }

    public static synchronized void startOnce(int port) {
        if (started) return;
        started = true;
        final HttpServer server;
        try {
            server = create(port);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "gym-server");
                t.setDaemon(true);
                return t;
            }
        }));
        // the dispatcher thread inherits daemon status from the thread that starts the server
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("Gym stand-in server on http://localhost:" + port + "/");
    }

    /** For tests in the same JVM: the SMS code last sent to that phone (what "[SMS]" printed), or null. */
    public static String smsCode(String phone) {
        if (store == null) return null;
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    private static HttpServer create(int port) throws IOException {
        File data = new File(System.getProperty("gym.server.data", "stubs/server/data.json"));
        Store st = new Store(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new GymServer(st));
        store = st;
        return server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = new LinkedHashMap<>();
        String code = "SUCCESS";
        Object data;
        int status = 200;
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("GET") && path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Multipart mp = null;
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                mp = new Multipart(type, body);
                params.putAll(mp.fields);
            } else if (method.equals("POST")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            synchronized (s) {
                data = api.handle(method, path, new LinkedHashMap<>(params), mp);
            }
        } catch (Api.Fail f) {
            code = f.code;
            data = f.getMessage();
            status = f.status;
        } catch (Exception e) {
            code = "FAIL";
            data = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.add("data", gson.toJsonTree(data));
        send(ex, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        params.remove("appid");
        params.remove("stamp");
        params.remove("sign");
        params.remove("token");
        log(method + " /" + path + " " + params + " -> " + code);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (s) {
            bytes = s.uploads.get(name);
        }
        File file = new File(s.filesDir, name);
        if (bytes == null && !name.contains("/") && !name.contains("..") && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    "{\"code\":\"FAIL\",\"data\":\"文件不存在\"}".getBytes(StandardCharsets.UTF_8));
            log("GET /files/" + name + " -> 404");
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, bytes);
        log("GET /files/" + name + " -> " + bytes.length + " bytes");
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static void log(String line) {
        System.out.println(Store.now() + " " + line);
    }
}
