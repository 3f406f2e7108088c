/*
 * Stand-in for the cashier server, which cannot be reached here: a small HTTP server on
 * 127.0.0.1 at a free port. It answers each form request (partnerid, appid, prepayid, scene) with
 * {"code":0,"data":config} for the config stored for that merchant in cashier-merchants.json, and
 * {"code":1,"msg":...} for an unknown merchant. It keeps the requests it got.
 */
package com.ss.android.dypay.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads each merchant's config once, keyed as partnerid/appid, then binds port 0 so the system
 * picks the port that url reads back. handle splits the body on & and =, skips pairs with no name,
 * and records the form under the object's lock, which requests() also takes to copy the list. It
 * replies with HTTP status 200 even for an unknown merchant.
 */
public class CashierServerStandIn implements AutoCloseable {
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final Map<String, JSONObject> configs = new HashMap<>();
    private final HttpServer server;

    private CashierServerStandIn() throws Exception {
        JSONArray merchants = new JSONObject(new String(readAll(
                CashierServerStandIn.class.getResourceAsStream("/cashier-merchants.json")), StandardCharsets.UTF_8))
                .getJSONArray("merchants");
        for (int i = 0; i < merchants.length(); i++) {
            JSONObject merchant = merchants.getJSONObject(i);
            configs.put(merchant.getString("partnerid") + "/" + merchant.getString("appid"),
                    merchant.getJSONObject("config"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cashier", this::handle);
        server.start();
    }

    public static CashierServerStandIn start() throws Exception {
        return new CashierServerStandIn();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cashier";
    }

    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        synchronized (this) {
            requests.add(form);
        }
        JSONObject config = configs.get(form.get("partnerid") + "/" + form.get("appid"));
        String answer = config != null ? "{\"code\":0,\"data\":" + config + "}"
                : "{\"code\":1,\"msg\":\"unknown merchant\"}";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
