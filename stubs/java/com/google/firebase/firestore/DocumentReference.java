// Stand-in for the unserved Firestore library: a document of the in-memory store: written, read,
// listened to, and the way to its sub-collections.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class DocumentReference {

    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    /** Replaces the document with the given map or model object. */
    public Task<Void> set(Object data) {
        return db.commit(Collections.singletonList(FirebaseFirestore.Write.set(path, data)));
    }

    /** Changes the given fields of an existing document (fails if it does not exist). */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        // A dotted field stays one top-level key here; Firestore reads it as a nested path.
        return db.commit(Collections.singletonList(
                FirebaseFirestore.Write.update(path, field, value, moreFieldsAndValues)));
    }

    public Task<Void> delete() {
        return db.commit(Collections.singletonList(FirebaseFirestore.Write.delete(path)));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(db.snapshot(path));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(null, path, listener);
    }
}
