// Part of the backend stand-in (see StubServer): one posted request, url-encoded or multipart.
package com.daltabex.stub;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    public final String path;
    /** The session_key header ("" when absent). */
    public final String sessionKey;
    /** Every value of each parameter, in the order sent. */
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    /** Uploaded files by field name; a name sent again (images[]) is kept as "name#2", "name#3"... */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    private Request(String path, String sessionKey) {
        this.path = path;
        this.sessionKey = sessionKey;
    }

    /** The first value of a parameter, or "" when it was not sent. */
    public String get(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    public List<String> all(String name) {
        return params.getOrDefault(name, new ArrayList<>());
    }

    public int getInt(String name, int fallback) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Request parse(HttpExchange exchange, byte[] body) {
        String key = exchange.getRequestHeaders().getFirst("session_key");
        Request request = new Request(exchange.getRequestURI().getPath().substring(1), key == null ? "" : key);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            request.parseUrlEncoded(query);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            request.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            request.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return request;
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlEncoded(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            add(name, value);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 keeps one char per byte, so file bytes survive the round trip.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Map<String, String> disposition = new HashMap<>();
            for (String item : head.replace("\r\n", ";").split(";")) {
                int eq = item.indexOf('=');
                if (eq > 0) {
                    disposition.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim().replace("\"", ""));
                }
            }
            String name = disposition.get("name");
            if (name == null) {
                continue;
            }
            if (disposition.containsKey("filename")) {
                String key = name;
                for (int n = 2; files.containsKey(key); n++) {
                    key = name + "#" + n;
                }
                files.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                add(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
