// Stand-in for the unserved Firestore library: where a get reads from. The in-memory stand-in
// has one store, so every source reads the same data.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT, SERVER, CACHE
}
