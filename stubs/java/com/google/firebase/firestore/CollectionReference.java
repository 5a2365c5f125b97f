// Stand-in for the unserved Firestore library: a collection of the in-memory store; a query over
// all its documents, and the way to its documents.
package com.google.firebase.firestore;

import java.security.SecureRandom;

public class CollectionReference extends Query {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore db, String collectionPath) {
        super(db, collectionPath);
    }

    /** A new document with a random 20-character id. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return document(id.toString());
    }

    /**
     * Unlike Firestore, a null id is not rejected here.
     */
    public DocumentReference document(String documentId) {
        return new DocumentReference(db, collectionPath + "/" + documentId);
    }
}
