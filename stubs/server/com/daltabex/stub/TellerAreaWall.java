// Part of the backend stand-in (see StubServer): the tellers' walls — the posts of data/tellers.json
// ("duvar") and any a teller adds through stub/duvar/gonderi-ekle, the users' likes and comments on
// them. The general wall (WallPage) shows every teller's posts, a profile (WallFragment) one teller's.
package com.daltabex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class TellerAreaWall {

    private final TellerArea area;
    private final Store store;
    /** Every post, newest first: {id, falci_id, text, youtube, resim, created, like_count}. */
    private List<JSONObject> posts;
    /** Post id -> ids of the users who like it. */
    private final java.util.Map<String, Set<Integer>> likes = new java.util.HashMap<>();
    /** Comments in the order written: {id, duvar_id, users_id, text, created}. */
    private final List<JSONObject> comments = new ArrayList<>();

    TellerAreaWall(TellerArea area) {
        this.area = area;
        this.store = area.store;
    }

    void register(StubServer server) {
        server.route("duvar/gonderi/listele.php", this::posts);
        server.route("duvar/begeni/ekle-sil.php", this::like);
        server.route("duvar/begeni/listele.php", this::whoLikes);
        server.route("duvar/yorum/listele.php", this::comments);
        server.route("duvar/yorum/ekle.php", this::addComment);
        server.route("duvar/yorum/sil.php", this::deleteComment);
        // The other side: a teller posts on its wall (falci_id, text, youtube optional).
        server.route("stub/duvar/gonderi-ekle", this::addPost);
    }

    private List<JSONObject> allPosts() throws JSONException {
        if (posts == null) {
            posts = new ArrayList<>();
            for (JSONObject teller : area.tellers()) {
                JSONArray wall = teller.optJSONArray("duvar");
                for (int i = 0; wall != null && i < wall.length(); i++) {
                    JSONObject given = wall.optJSONObject(i);
                    posts.add(new JSONObject().put("id", teller.optString("id") + "0" + (i + 1))
                            .put("falci_id", teller.optString("id")).put("text", given.optString("text"))
                            .put("youtube", given.optString("youtube")).put("resim", given.optString("resim"))
                            .put("like_count", given.optInt("like_count"))
                            .put("created", System.currentTimeMillis() - given.optLong("saat_once") * 3_600_000L));
                }
            }
            posts.sort(java.util.Comparator.comparingLong(p -> -p.optLong("created")));
        }
        return posts;
    }

    private JSONObject post(String id) throws JSONException {
        for (JSONObject post : allPosts()) {
            if (post.optString("id").equals(id)) {
                return post;
            }
        }
        return null;
    }

    /**
     * Pages newest first. sira is the number of posts there were when the first page was read
     * (0 on a first request): posts added since then are skipped, so the pages don't shift. It comes
     * back as new_request_requirements.sira, the name the request sends it under.
     */
    private JSONArray posts(Request request) throws JSONException {
        Store.User user = store.user(request);
        String tellerId = request.get("falci_id");
        List<JSONObject> wall = new ArrayList<>();
        for (JSONObject post : allPosts()) {
            if (tellerId.isEmpty() || post.optString("falci_id").equals(tellerId)) {
                wall.add(post);
            }
        }
        int sira = request.getInt("sira", 0);
        int snapshot = sira > 0 && sira <= wall.size() ? sira : wall.size();
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = request.getInt("limit", 10) > 0 ? request.getInt("limit", 10) : 10;
        int skip = wall.size() - snapshot;
        JSONArray result = new JSONArray();
        for (int i = skip + offset; i < wall.size() && i < skip + offset + limit; i++) {
            result.put(postJson(wall.get(i), user));
        }
        JSONObject next = new JSONObject().put("new_offset", offset + result.length()).put("new_limit", limit)
                .put("sira", snapshot);
        return StubServer.ok(new JSONObject().put("result", result).put("new_request_requirements", next));
    }

    private JSONObject postJson(JSONObject post, Store.User user) throws JSONException {
        JSONObject teller = store.teller(post.optString("falci_id"));
        String postId = post.optString("id");
        Set<Integer> likers = likes.getOrDefault(postId, Set.of());
        JSONArray postComments = new JSONArray();
        for (JSONObject comment : comments) {
            if (comment.optString("duvar_id").equals(postId)) {
                postComments.put(commentJson(comment, user));
            }
        }
        String picture = post.optString("resim");
        return new JSONObject().put("id", postId).put("users_id", teller.optString("id"))
                .put("username", teller.optString("username")).put("avatar", TellerArea.avatarFull(area.tellerAvatar(teller)))
                .put("text", post.optString("text")).put("youtube", post.optString("youtube"))
                .put("resim_kisa_url", picture.isEmpty() ? JSONObject.NULL : picture)
                .put("created_at_pretty", TellerArea.pretty(post.optLong("created")))
                .put("gonderilerine_yorum_izni", "evet").put("kara_liste_yorum_izni", "hayır")
                .put("liked_by_me", user != null && likers.contains(user.id))
                .put("like_count", post.optInt("like_count") + likers.size())
                .put("comment_count", postComments.length()).put("comments", postComments);
    }

    /** A comment as WallPage/WallFragment (preview) and WallMessageDetailActivity read it. */
    private JSONObject commentJson(JSONObject comment, Store.User user) throws JSONException {
        Store.User author = store.users.get(comment.optInt("users_id"));
        boolean mine = user != null && user.id == comment.optInt("users_id");
        boolean blocked = user != null && TellerArea.has(TellerArea.list(user, "karaliste"), comment.optString("users_id"));
        return new JSONObject().put("id", comment.optString("id")).put("users_id", comment.optString("users_id"))
                .put("username", author == null ? "" : author.username)
                .put("avatar", TellerArea.avatarFull(author == null ? area.defaultAvatar() : area.userAvatar(author)))
                .put("text", comment.optString("text"))
                .put("created_at_pretty", TellerArea.pretty(comment.optLong("created")))
                .put("sil_butonu", mine ? "var" : "yok").put("karaliste_menu", mine ? "yok" : "var")
                .put("karaliste_durumu", blocked ? 1 : 0);
    }

    /** begen 1 likes the post, 0 takes the like back. */
    private JSONArray like(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return TellerArea.expired();
        }
        JSONObject post = post(request.get("duvar_id"));
        if (post == null) {
            return StubServer.error(1, "Gönderi bulunamadı.");
        }
        Set<Integer> likers = likes.computeIfAbsent(post.optString("id"), k -> new LinkedHashSet<>());
        if (request.get("begen").equals("1")) {
            likers.add(user.id);
        } else {
            likers.remove(user.id);
        }
        return StubServer.result(new JSONObject().put("liked_by_me", likers.contains(user.id))
                .put("like_count", post.optInt("like_count") + likers.size()));
    }

    private JSONArray whoLikes(Request request) throws JSONException {
        JSONObject post = post(request.get("duvar_id"));
        if (post == null) {
            return StubServer.error(1, "Gönderi bulunamadı.");
        }
        JSONArray result = new JSONArray();
        for (int id : likes.getOrDefault(post.optString("id"), Set.of())) {
            Store.User liker = store.users.get(id);
            if (liker != null) {
                result.put(new JSONObject().put("users_id", String.valueOf(id)).put("username", liker.username)
                        .put("avatar", TellerArea.avatarFull(area.userAvatar(liker))));
            }
        }
        return StubServer.result(result);
    }

    private JSONArray comments(Request request) throws JSONException {
        Store.User user = store.user(request);
        JSONObject post = post(request.get("duvar_id"));
        if (post == null) {
            return StubServer.error(1, "Gönderi bulunamadı.");
        }
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject comment : comments) {
            if (comment.optString("duvar_id").equals(post.optString("id"))) {
                own.add(comment);
            }
        }
        int offset = Math.max(0, request.getInt("offset", 0));
        int limit = request.getInt("limit", 100) > 0 ? request.getInt("limit", 100) : 100;
        JSONArray result = new JSONArray();
        for (int i = offset; i < own.size() && i < offset + limit; i++) {
            result.put(commentJson(own.get(i), user));
        }
        return StubServer.ok(new JSONObject().put("result", result).put("total", own.size()));
    }

    private JSONArray addComment(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return TellerArea.expired();
        }
        JSONObject post = post(request.get("duvar_id"));
        if (post == null) {
            return StubServer.error(1, "Gönderi bulunamadı.");
        }
        String text = request.get("text").trim();
        if (text.isEmpty()) {
            return StubServer.error(2, "Yorumunuz boş olamaz.");
        }
        JSONObject comment = new JSONObject().put("id", String.valueOf(store.nextId())).put("duvar_id", post.optString("id"))
                .put("users_id", user.id).put("text", text).put("created", System.currentTimeMillis());
        comments.add(comment);
        JSONObject shown = commentJson(comment, user);
        return StubServer.reply(0, "Yorumunuz gönderildi.", new JSONObject().put("yorum", shown).put("result", shown));
    }

    private JSONArray deleteComment(Request request) throws JSONException {
        Store.User user = store.user(request);
        if (user == null) {
            return TellerArea.expired();
        }
        for (JSONObject comment : comments) {
            if (comment.optString("id").equals(request.get("yorum_id"))) {
                if (comment.optInt("users_id") != user.id) {
                    return StubServer.error(2, "Bu yorumu silme yetkiniz yok.");
                }
                comments.remove(comment);
                return StubServer.reply(0, "Yorumunuz silindi.", new JSONObject().put("result", new JSONObject().put("yorum_id", comment.optString("id"))));
            }
        }
        return StubServer.error(1, "Yorum bulunamadı.");
    }

    private JSONArray addPost(Request request) throws JSONException {
        JSONObject teller = store.teller(request.get("falci_id"));
        if (teller == null) {
            return StubServer.error(1, "Falcı bulunamadı.");
        }
        if (request.get("text").trim().isEmpty()) {
            return StubServer.error(2, "Gönderi boş olamaz.");
        }
        JSONObject post = new JSONObject().put("id", String.valueOf(store.nextId())).put("falci_id", teller.optString("id"))
                .put("text", request.get("text").trim()).put("youtube", request.get("youtube")).put("resim", "")
                .put("like_count", 0).put("created", System.currentTimeMillis());
        allPosts().add(0, post);
        return StubServer.result(postJson(post, null));
    }
}
