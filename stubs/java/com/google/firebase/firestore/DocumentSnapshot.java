// Stand-in for the unserved Firestore library: a document's data at one moment (null data: the
// document does not exist), readable as a map or as a model object.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {

    final String path;
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return data != null;
    }

    /** A copy of the fields (dates as com.google.firebase.Timestamp, integers as Long), or null. */
    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }

    /** The fields set onto a new valueType object through its setters or fields, or null. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.toObject(data, valueType);
    }
}
