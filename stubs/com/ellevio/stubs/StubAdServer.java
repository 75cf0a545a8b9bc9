/*
 * STAND-IN for the ad server, for tests and the example only: not the real server. It answers
 * /init_info.mezzo/ and /pkg_ag_list.mezzo/ on 127.0.0.1 at a free port, over HTTP (dev mode, GET)
 * or HTTPS (real mode, POST) with the key pair the build makes (system properties stub.ssl.store,
 * stub.ssl.pass). It decrypts m_i with the SDK's AES256Cipher and answers 400 when that fails.
 */
package com.ellevio.stubs;

import com.ellevio.common.AES256Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubAdServer {

    /** The init_info JSON answered to every config request. */
    public volatile String initInfo = "{}";
    /** pkginfo JSON by "publisher_media"; none given answers {}. */
    public final Map<String, String> pkgInfo = new ConcurrentHashMap<>();
    /** Answer every request with this status instead (0: serve normally). */
    public volatile int failStatus = 0;
    /** "METHOD path decrypted-query" of each request that decrypted. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String scheme;

    public StubAdServer(boolean https) throws Exception {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (https) {
            char[] pass = System.getProperty("stub.ssl.pass").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("stub.ssl.store"))) {
                keyStore.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = httpsServer;
            scheme = "https";
        } else {
            server = HttpServer.create(address, 0);
            scheme = "http";
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** scheme://127.0.0.1:port, for MzConfig.DOMAIN or MzConfig.TESTURL. */
    public String url() {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = split(exchange.getRequestURI().getRawQuery(), "&");
        int status = 200;
        String body = "";
        String plain = null;
        try {
            plain = AES256Cipher.AES_Decode(query.get("m_i"), true);
        } catch (Exception e) {
            status = 400;
        }
        if (plain != null) {
            Map<String, String> params = split(plain, "&");
            requests.add(exchange.getRequestMethod() + " " + path + " " + plain);
            if (failStatus != 0) {
                status = failStatus;
            } else if (!"2".equals(query.get("e_version"))) {
                status = 400;
            } else if (path.startsWith("/init_info.mezzo")) {
                body = initInfo;
            } else if (path.startsWith("/pkg_ag_list.mezzo")) {
                body = pkgInfo.getOrDefault(params.get("a_publisher") + "_" + params.get("a_media"), "{}");
            } else {
                status = 404;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> split(String text, String separator) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }
}
