// Part of the backend stand-in (see StubServer): the state all areas share — users, their sessions,
// credit and devices, uploaded files served back at their URLs, and the data files beside it that
// only the platform's other side would make (stubs/server/data/*.json).
package com.daltabex.stub;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** One account. Fields an area needs beyond these go in {@code extra}. */
    public static class User {
        public int id;
        public String username = "";
        public String password = "";
        public String email = "";
        public String phone = "";
        public String gender = "";
        public String relationship = "";
        public String birthday = "";
        public String googleId = "";
        public String facebookId = "";
        public String avatar = "";
        public String language = "tr";
        public double credit;
        public boolean frozen;
        public final JSONObject extra = new JSONObject();
    }

    private final StubServer server;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    /** device_id -> ids of the accounts used on that device, most recent last. */
    public final Map<String, java.util.List<Integer>> devices = new HashMap<>();
    /** Every fortune by its id (fals_fid), as a record of the fields the app reads back. */
    public final Map<String, JSONObject> fortunes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JSONObject> data = new HashMap<>();
    private int nextUserId = 1000;
    private int nextId = 5000;

    Store(StubServer server) {
        this.server = server;
    }

    public User newUser(String username) {
        User user = new User();
        user.id = nextUserId++;
        user.username = username;
        users.put(user.id, user);
        return user;
    }

    /** A fresh id for any record (fortunes, comments, posts, tickets...). */
    public int nextId() {
        return nextId++;
    }

    /** A teller of data/tellers.json ({"tellers": [{"id": "7", "username": ..., ...}]}), or null. */
    public JSONObject teller(String id) {
        org.json.JSONArray tellers = data("tellers").optJSONArray("tellers");
        for (int i = 0; tellers != null && i < tellers.length(); i++) {
            if (tellers.optJSONObject(i).optString("id").equals(id)) {
                return tellers.optJSONObject(i);
            }
        }
        return null;
    }

    public User byName(String username) {
        for (User user : users.values()) {
            if (user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    /** The user of the request's session_key, or null when it names no live session. */
    public User user(Request request) {
        Integer id = sessions.get(request.sessionKey);
        return id == null ? null : users.get(id);
    }

    public String newSession(User user) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, user.id);
        return key;
    }

    /** Keeps an uploaded file and returns the URL it is served back at. */
    public String saveFile(String name, byte[] content) {
        String path = "files/" + UUID.randomUUID().toString().substring(0, 8) + "-" + name;
        files.put(path, content);
        return server.baseUrl() + path;
    }

    byte[] file(String path) {
        return files.get(path);
    }

    /** A data file of stubs/server/data (the "daltabex.stubData" property may name another folder). */
    public JSONObject data(String name) {
        return data.computeIfAbsent(name, n -> {
            Path file = Path.of(System.getProperty("daltabex.stubData", "stubs/server/data"), n + ".json");
            try {
                return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            } catch (IOException | org.json.JSONException e) {
                throw new IllegalStateException("can't read " + file, e);
            }
        });
    }
}
