// Stand-in for the unserved Firestore library: a snapshot listener's handle; remove() stops it.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
