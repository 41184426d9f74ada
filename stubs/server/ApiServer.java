// Stand-in for the app's API server (which can't be had): an HTTPS server on 127.0.0.1:443 that
// answers the app's "<method>.inc.php" calls from state kept in memory. The hosts the app names
// reach it through a hosts file; its certificate is in target/server.p12 (build/test-setup.sh).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ApiServer {
    private static final String PREFIX = "/api/v1412/method/";
    private static ApiServer running;

    public final State state = new State();
    private HttpsServer server;

    /** Starts the server once for this process and hands it back. */
    public static synchronized ApiServer start() throws Exception {
        if (running == null) {
            ApiServer s = new ApiServer();
            s.listen(System.getProperty("server.keystore", "target/server.p12"));
            running = s;
        }
        return running;
    }

    private void listen(String keyStorePath) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStorePath)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith(PREFIX) && path.endsWith(".inc.php")) {
                String method = path.substring(PREFIX.length(), path.length() - ".inc.php".length());
                byte[] raw = ex.getRequestBody().readAllBytes();
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    multipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
                } else {
                    params = form(new String(raw, StandardCharsets.UTF_8));
                }
                Object reply = state.call(method, params, files);
                if (reply instanceof String) {
                    type = "text/html; charset=utf-8";
                    body = ((String) reply).getBytes(StandardCharsets.UTF_8);
                } else if (reply == null) {
                    status = 404;
                    body = new JSONObject().put("error", true).put("error_code", 404).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    body = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/modules/signup/html/signup_finish.html")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><h1>¡Ya casi está!</h1><p>Pulsa Siguiente para crear tu cuenta.</p></body></html>".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(State.FILES) && state.file(path) != null) {
                type = "application/octet-stream";
                body = state.file(path);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits a multipart/form-data body into its text fields and its files (by field name). */
    static void multipart(byte[] raw, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            int at = headers.indexOf("name=\"");
            if (at < 0) continue;
            String name = headers.substring(at + 6, headers.indexOf('"', at + 6));
            if (headers.contains("filename=")) {
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
