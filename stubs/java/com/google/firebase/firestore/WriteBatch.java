// Stand-in for the unserved Firestore library: writes gathered and then committed together, all
// or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore db;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(FirebaseFirestore.Write.set(documentRef.path, data));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(FirebaseFirestore.Write.update(documentRef.path, field, value, moreFieldsAndValues));
        return this;
    }

    /**
     * Firestore rejects any use of a batch after commit; this stub allows more writes and further
     * commits.
     */
    public Task<Void> commit() {
        return db.commit(new ArrayList<>(writes));
    }
}
