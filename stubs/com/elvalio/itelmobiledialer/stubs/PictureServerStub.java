/*
 * Stand-in for the profile picture server: plain HTTP on a free loopback port (com.sun.net.httpserver).
 * PUT /pictures/<user> with that account's Basic credentials (addAccount) keeps the body as the user's
 * picture; GET /pictures/<number> serves it back, 404 when there is none. picture(user) gives a test
 * what was uploaded. baseUrl() is what the app's setting profile_picture_url points at.
 */
package com.elvalio.itelmobiledialer.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PictureServerStub {

    private final HttpServer server;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    public PictureServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pictures/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pictures";
    }

    public void addAccount(String user, String password) {
        accounts.put(user, password);
    }

    /** The picture the user uploaded, or null. */
    public byte[] picture(String user) {
        return pictures.get(user);
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String user = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = read(exchange.getRequestBody());
        if (exchange.getRequestMethod().equals("PUT")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String expected = accounts.containsKey(user) ? "Basic " + Base64.getEncoder().encodeToString(
                    (user + ":" + accounts.get(user)).getBytes(StandardCharsets.UTF_8)) : null;
            if (expected == null || !expected.equals(auth)) {
                reply(exchange, 401, new byte[0]);
                return;
            }
            pictures.put(user, body);
            reply(exchange, 200, new byte[0]);
        } else if (exchange.getRequestMethod().equals("GET") && pictures.containsKey(user)) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            reply(exchange, 200, pictures.get(user));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
