// Stand-in for the app's backend, which can't be had here: a small working server on this machine,
// on the JDK's own HTTP server. It keeps its state while it runs and answers each script path the
// app posts to in the shape BaseResponse reads: [ {"errno", "error"}, {data} ].
package com.daltabex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One script path's answer. */
    public interface Route {
        JSONArray handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    /** Users, sessions, credit and devices: the state every area shares. */
    public final Store store;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        Areas.register(this);
    }

    /** Starts a server on the given loopback port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's "daltabex.baseUrl" setting takes to reach this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static JSONArray ok(JSONObject data) {
        return reply(0, "", data);
    }

    /** An answer whose data object is {"result": result}, as most callers read it. */
    public static JSONArray result(Object result) {
        return ok(new JSONObject(Map.of("result", result)));
    }

    public static JSONArray error(int errno, String message) {
        return reply(errno, message, new JSONObject());
    }

    public static JSONArray reply(int errno, String message, JSONObject data) {
        JSONObject head = new JSONObject(Map.of("errno", errno, "error", message));
        return new JSONArray().put(head).put(data);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try (InputStream in = exchange.getRequestBody()) {
            Request request = Request.parse(exchange, in.readAllBytes());
            byte[] file = store.file(path);
            Route route = routes.get(path);
            if (file != null) {
                body = file;
                type = "application/octet-stream";
            } else if (route == null) {
                code = 404;
                body = error(404, "unknown script " + path).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                JSONArray answer;
                synchronized (this) {
                    answer = route.handle(request);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = error(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("stub server listening on " + server.baseUrl());
    }
}
