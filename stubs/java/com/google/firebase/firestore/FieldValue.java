// Stand-in for the unserved Firestore library: serverTimestamp(), a value that the store replaces
// with the time of the commit.
package com.google.firebase.firestore;

public abstract class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
    };

    FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    static boolean isServerTimestamp(Object value) {
        return value == SERVER_TIMESTAMP;
    }
}
