// Stand-in for the unserved Firestore library: the error of a failed read or write (e.g. an
// update of a document that does not exist).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    /**
     * Firestore's also takes a Code, read by getCode().
     */
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
