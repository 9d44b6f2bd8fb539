/*
 * Plain stand-in for Baidu's OAuth token endpoint (/oauth/2.0/token), which cannot be reached
 * here: it answers grant_type=client_credentials with a new access_token on each call and
 * refuses any other grant. Start: java -cp target/classes com.baidubce.standin.TokenServer [port]
 */
package com.baidubce.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TokenServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/2.0/token", TokenServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        int status;
        String body;
        // Only grant_type and a non-empty client_id are checked. client_secret is ignored, whereas
        // Baidu's endpoint rejects a missing or wrong secret, and the reply omits refresh_token
        // and scope, which Baidu returns.
        if ("client_credentials".equals(params.get("grant_type")) && params.get("client_id") != null
                && !params.get("client_id").isEmpty()) {
            status = 200;
            body = "{\"access_token\":\"24." + UUID.randomUUID().toString().replace("-", "")
                    + "\",\"expires_in\":2592000}";
        } else {
            status = 400;
            body = "{\"error\":\"invalid_request\",\"error_description\":\"unsupported grant or client\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("Baidu token stand-in on http://127.0.0.1:" + port);
    }
}
