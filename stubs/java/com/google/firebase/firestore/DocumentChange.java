// Stand-in for the unserved Firestore library: one change of a query's result between two
// snapshots (a document added to, modified in or removed from the result).
package com.google.firebase.firestore;

/**
 * Lacks Firestore's getOldIndex and getNewIndex.
 */
public class DocumentChange {

    public enum Type {
        ADDED, MODIFIED, REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
