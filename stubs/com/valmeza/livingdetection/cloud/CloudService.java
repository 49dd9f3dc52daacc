// Stand-in for the cloud service that takes the verify upload and the log reports (not reachable here): a small
// working HTTP server on 127.0.0.1 at a free port, on the JDK's com.sun.net.httpserver. Point HTTPClient.serverAddress
// at address(). It stores each verifyMsg under a new record id and each log report as it was posted.
package com.valmeza.livingdetection.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudService {
    private final HttpServer server;
    private final Map<String, String> verifyMsgs = new ConcurrentHashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private CloudService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/livingdetection/rpverifyh5/public/uploadVerifyMsg", this::uploadVerifyMsg);
        server.createContext("/clc/push", this::push);
    }

    public static CloudService start() throws IOException {
        CloudService service = new CloudService();
        service.server.start();
        return service;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored verifyMsg of each record, by record id. */
    public Map<String, String> verifyMsgs() {
        return verifyMsgs;
    }

    /** The log reports as posted (the req field). */
    public List<String> reports() {
        return reports;
    }

    public void stop() {
        server.stop(0);
    }

    private void uploadVerifyMsg(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String token = form.get("token");
        String verifyMsg = form.get("verifyMsg");
        if (token == null || token.trim().isEmpty() || verifyMsg == null || verifyMsg.trim().isEmpty()) {
            answer(exchange, "{\"code\":\"1001\",\"msg\":\"token and verifyMsg are required\"}");
            return;
        }
        String recId = UUID.randomUUID().toString().replace("-", "");
        verifyMsgs.put(recId, verifyMsg);
        answer(exchange, "{\"code\":\"0000\",\"msg\":\"success\",\"recID\":\"" + recId + "\"}");
    }

    private void push(HttpExchange exchange) throws IOException {
        String req = readForm(exchange).get("req");
        if (req == null || req.isEmpty()) {
            answer(exchange, "{\"code\":\"1001\",\"msg\":\"req is required\"}");
            return;
        }
        reports.add(req);
        answer(exchange, "{\"code\":\"0000\"}");
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
