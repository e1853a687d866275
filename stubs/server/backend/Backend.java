// Stand-in for the app's servers (matchvideo-server.example and the other *.example hosts): one small
// HTTP server that keeps its state in memory, seeded from stubs/server/seed/*.json. The app's JVM reaches
// it as its HTTP(S) proxy (-Dhttp.proxyHost/-Dhttps.proxyHost), so no URL in the app is rewritten; https
// is answered with a self-signed certificate that the run trusts (-Djavax.net.ssl.trustStore).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class Backend {

    /** A route's code: answers a request with a JSON value, a {@link Response}, or null for 404. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** One request, with its parameters from the query, a form, a JSON body or multipart parts. */
    public static final class Request {
        public String method, host, path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public JsonObject json;

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, "" + def).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** A raw answer, for what isn't JSON (pictures, uploaded objects, errors). */
    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static final Gson GSON = new Gson();

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> hosts = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private SSLContext ssl;

    /**
     * Registers a route by its path, whatever the host ("//api/x" and "/api/x" are one path); a path
     * ending in "/*" takes everything below it.
     */
    public void route(String path, Handler handler) {
        routes.put(normalize(path), handler);
    }

    /** Registers a handler for every path of one host (before the path routes), e.g. an object storage. */
    public void host(String host, Handler handler) {
        hosts.put(host, handler);
    }

    /** A copy: requests keep coming in while it is written out. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    static String normalize(String path) {
        return path.replaceAll("/{2,}", "/");
    }

    /** Starts listening on 127.0.0.1:port in background threads. */
    public void start(int port, String keystore) throws Exception {
        if (keystore != null && new java.io.File(keystore).exists()) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, "stubspass".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "stubspass".toCharArray());
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // initialises the JDK's TLS classes now, before Robolectric puts Conscrypt first among the providers
            ssl.createSSLEngine();
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s, null), "backend-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null || line.lastIndexOf(' ') <= line.indexOf(' ')) {
                    return;
                }
                // the target may hold unencoded spaces (a search text): it runs up to the last space
                String[] parts = {line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '))};
                Map<String, String> headers = new HashMap<>();
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) {
                        headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                    }
                }
                if (parts[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(s, null, s.getPort(), false);
                    tls.setUseClientMode(false);
                    serve(tls, parts[1].split(":")[0]);
                    return;
                }
                Request req = new Request();
                req.method = parts[0];
                req.headers.putAll(headers);
                String target = parts[1];
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    target = target.substring(target.indexOf("//") + 2);
                    int slash = target.indexOf('/');
                    req.host = slash < 0 ? target : target.substring(0, slash);
                    target = slash < 0 ? "/" : target.substring(slash);
                } else {
                    req.host = tunnelHost != null ? tunnelHost : headers.getOrDefault("host", "");
                }
                req.host = req.host.split(":")[0];
                req.body = readBody(in, headers);
                int q = target.indexOf('?');
                req.path = normalize(q < 0 ? target : target.substring(0, q));
                if (q >= 0) {
                    parseForm(target.substring(q + 1), req.params);
                }
                parseBody(req);
                Response res = dispatch(req);
                String head = "HTTP/1.1 " + res.status + " X\r\nContent-Type: " + res.type
                        + "\r\nContent-Length: " + res.body.length + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(res.body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    return;
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Answers the request; the log shows it once answered, so a reader of the log sees its effect. */
    private Response dispatch(Request req) {
        try {
            return answer(req);
        } finally {
            log.add(req.method + " " + req.host + req.path);
        }
    }

    private Response answer(Request req) {
        Handler h = hosts.containsKey(req.host) ? hosts.get(req.host) : routes.get(req.path);
        for (String p = req.path; h == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            h = routes.get(p + "/*");
        }
        try {
            Object result = h == null ? null : h.handle(req);
            if (result == null) {
                return new Response(404, "text/plain", ("no route " + req.path).getBytes(StandardCharsets.UTF_8));
            }
            if (result instanceof Response) {
                return (Response) result;
            }
            String json = result instanceof JsonElement ? result.toString() : GSON.toJson(result);
            return new Response(200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(Request req) throws IOException {
        String type = req.headers.getOrDefault("content-type", "");
        String text = new String(req.body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(req, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.contains("json") || text.startsWith("{")) {
            JsonElement body = parse(text);
            if (body != null && body.isJsonObject()) {
                req.json = body.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : req.json.entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) {
                        req.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            }
        } else if (!text.isEmpty() && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
            // other bodies (files PUT to the storage) are no forms
            parseForm(text, req.params);
        }
    }

    /** The body as JSON, or null when it isn't. */
    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e);
            String v = e < 0 ? "" : pair.substring(e + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(Request req, String boundary) {
        String all = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = part.substring(0, sep);
            String data = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                String key = name.group(1);
                for (int i = 1; req.files.containsKey(key); i++) {
                    key = name.group(1) + "#" + i;
                }
                req.files.put(key, bytes);
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                buf.write(readN(in, n));
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            buf.write(readN(in, Integer.parseInt(headers.get("content-length"))));
        }
        return buf.toByteArray();
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(b, off, n - off)) < 0) {
                throw new IOException("short body");
            }
        }
        return b;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
