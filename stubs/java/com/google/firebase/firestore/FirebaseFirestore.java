// Stand-in for the unserved Firestore library: a small in-memory database of documents in
// collections and sub-collections, with atomic writes and snapshot listeners. Listener events and
// Task callbacks run on the main looper, as with the real one.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Document path (e.g. "fals/12/messages/abc") to its fields; a stored map is never changed. */
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private long lastCommitMicros;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * No path check here, unlike Firestore, which throws IllegalArgumentException for a collection
     * path with an even number of segments.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Stops this instance's listeners; the next getInstance() gives a new, empty database. */
    public Task<Void> terminate() {
        // Unlike Firestore, which throws IllegalStateException on any later use of a terminated
        // instance, this instance goes on working.
        synchronized (FirebaseFirestore.class) {
            if (instance == this) instance = null;
        }
        synchronized (this) {
            for (Registration registration : registrations) registration.active = false;
            registrations.clear();
        }
        return Tasks.forResult(null);
    }

    /** One write of a batch: set (replace), update (merge into an existing document) or delete. */
    static final class Write {
        final String path;
        final Map<String, Object> data;
        final boolean update;

        private Write(String path, Map<String, Object> data, boolean update) {
            this.path = path;
            this.data = data;
            this.update = update;
        }

        static Write set(String path, Object data) {
            return new Write(path, CustomClassMapper.toMap(data), false);
        }

        static Write update(String path, String field, Object value, Object... more) {
            // Field names are used as plain keys, so "a.b" makes a top-level key, unlike
            // Firestore, which reads dots in update fields as paths to nested fields.
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put(field, CustomClassMapper.serialize(value));
            // An odd count of extra arguments leaves the last one ignored, unlike Firestore, which
            // throws IllegalArgumentException for a field without a value.
            for (int i = 0; i + 1 < more.length; i += 2) {
                fields.put((String) more[i], CustomClassMapper.serialize(more[i + 1]));
            }
            return new Write(path, fields, true);
        }

        static Write delete(String path) {
            return new Write(path, null, false);
        }
    }

    Task<Void> commit(List<Write> writes) {
        synchronized (this) {
            Timestamp now = commitTime();
            Map<String, Map<String, Object>> pending = new LinkedHashMap<>();
            for (Write write : writes) {
                Map<String, Object> current =
                        pending.containsKey(write.path) ? pending.get(write.path) : documents.get(write.path);
                Map<String, Object> next;
                if (write.update) {
                    if (current == null) {
                        return Tasks.forException(
                                new FirebaseFirestoreException("NOT_FOUND: No document to update: " + write.path));
                    }
                    next = new LinkedHashMap<>(current);
                    next.putAll(write.data);
                } else {
                    next = write.data == null ? null : new LinkedHashMap<>(write.data);
                }
                // Server timestamps get the commit time at once, unlike Firestore, whose local
                // snapshots by default show null for them until the server confirms the write.
                if (next != null) fillServerTimestamps(next, now);
                pending.put(write.path, next);
            }
            for (Map.Entry<String, Map<String, Object>> entry : pending.entrySet()) {
                if (entry.getValue() == null) {
                    documents.remove(entry.getKey());
                } else {
                    documents.put(entry.getKey(), entry.getValue());
                }
            }
            for (Registration registration : registrations) post(registration);
        }
        return Tasks.forResult(null);
    }

    /** The commit time: the clock, made strictly increasing so that later writes sort later. */
    private Timestamp commitTime() {
        long micros = System.currentTimeMillis() * 1000L;
        if (micros <= lastCommitMicros) micros = lastCommitMicros + 1;
        lastCommitMicros = micros;
        return new Timestamp(Math.floorDiv(micros, 1000000L), (int) Math.floorMod(micros, 1000000L) * 1000);
    }

    @SuppressWarnings("unchecked")
    private static void fillServerTimestamps(Map<String, Object> data, Timestamp now) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (FieldValue.isServerTimestamp(entry.getValue())) {
                entry.setValue(now);
            } else if (entry.getValue() instanceof Map) {
                Map<String, Object> nested = new LinkedHashMap<>((Map<String, Object>) entry.getValue());
                fillServerTimestamps(nested, now);
                entry.setValue(nested);
            }
        }
    }

    synchronized DocumentSnapshot snapshot(String path) {
        return new DocumentSnapshot(path, documents.get(path));
    }

    synchronized List<QueryDocumentSnapshot> run(Query query) {
        List<QueryDocumentSnapshot> all = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (path.substring(0, path.lastIndexOf('/')).equals(query.collectionPath)) {
                all.add(new QueryDocumentSnapshot(path, entry.getValue()));
            }
        }
        return query.select(all);
    }

    /** A listener of a query or (query null) of one document. */
    private final class Registration implements ListenerRegistration {
        final Query query;
        final String documentPath;
        final EventListener<?> listener;
        volatile boolean active = true;
        boolean first = true;
        List<QueryDocumentSnapshot> lastResult = Collections.emptyList();
        Map<String, Object> lastData;

        Registration(Query query, String documentPath, EventListener<?> listener) {
            this.query = query;
            this.documentPath = documentPath;
            this.listener = listener;
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }

    ListenerRegistration listen(Query query, String documentPath, EventListener<?> listener) {
        Registration registration = new Registration(query, documentPath, listener);
        synchronized (this) {
            registrations.add(registration);
        }
        post(registration);
        return registration;
    }

    private void post(Registration registration) {
        new Handler(Looper.getMainLooper()).post(() -> refresh(registration));
    }

    /**
     * Tells a listener what changed since its last event: the first time always (every document
     * ADDED), later only when its result differs.
     */
    @SuppressWarnings("unchecked")
    private void refresh(Registration registration) {
        if (!registration.active) return;
        if (registration.query == null) {
            DocumentSnapshot snapshot = snapshot(registration.documentPath);
            if (!registration.first && Objects.equals(snapshot.data, registration.lastData)) return;
            registration.first = false;
            registration.lastData = snapshot.data;
            ((EventListener<DocumentSnapshot>) registration.listener).onEvent(snapshot, null);
            return;
        }
        List<QueryDocumentSnapshot> result = run(registration.query);
        Map<String, QueryDocumentSnapshot> before = new HashMap<>();
        for (QueryDocumentSnapshot document : registration.lastResult) before.put(document.path, document);
        Map<String, QueryDocumentSnapshot> after = new HashMap<>();
        for (QueryDocumentSnapshot document : result) after.put(document.path, document);

        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot old : registration.lastResult) {
            if (!after.containsKey(old.path)) changes.add(new DocumentChange(DocumentChange.Type.REMOVED, old));
        }
        for (QueryDocumentSnapshot document : result) {
            QueryDocumentSnapshot old = before.get(document.path);
            if (old == null) {
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
            } else if (!old.data.equals(document.data)) {
                changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
            }
        }
        if (!registration.first && changes.isEmpty()) return;
        registration.first = false;
        registration.lastResult = result;
        ((EventListener<QuerySnapshot>) registration.listener).onEvent(new QuerySnapshot(result, changes), null);
    }
}
