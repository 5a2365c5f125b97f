// Stand-in for the unserved Firestore library: a query over one collection of the in-memory store
// (equality filters, ordering, a start cursor and a limit), read once or listened to.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore db;
    final String collectionPath;
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private final List<String> filterFields = new ArrayList<>();
    private final List<Object> filterValues = new ArrayList<>();
    private long limit = -1;
    private DocumentSnapshot cursor;
    private boolean cursorInclusive;

    Query(FirebaseFirestore db, String collectionPath) {
        this.db = db;
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query q = new Query(db, collectionPath);
        q.orderFields.addAll(orderFields);
        q.orderDirections.addAll(orderDirections);
        q.filterFields.addAll(filterFields);
        q.filterValues.addAll(filterValues);
        q.limit = limit;
        q.cursor = cursor;
        q.cursorInclusive = cursorInclusive;
        return q;
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.orderDirections.add(direction);
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filterFields.add(field);
        q.filterValues.add(CustomClassMapper.serialize(value));
        return q;
    }

    /**
     * No check here, unlike Firestore, which throws IllegalArgumentException for a limit that is
     * not positive; here a negative limit means no limit and zero gives an empty result.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    /** Starts the result at the given document's place in this query's order (inclusive). */
    public Query startAt(DocumentSnapshot snapshot) {
        Query q = copy();
        q.cursor = snapshot;
        q.cursorInclusive = true;
        return q;
    }

    /** Starts the result just after the given document's place in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.cursor = snapshot;
        q.cursorInclusive = false;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /**
     * The source is ignored: every read comes from the in-memory store at once.
     */
    public Task<QuerySnapshot> get(Source source) {
        List<QueryDocumentSnapshot> documents = db.run(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        return Tasks.forResult(new QuerySnapshot(documents, changes));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this, null, listener);
    }

    /** Picks this query's documents out of all documents of its collection. */
    List<QueryDocumentSnapshot> select(List<QueryDocumentSnapshot> all) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : all) {
            if (matches(document.data)) result.add(document);
        }
        Comparator<DocumentSnapshot> order = order();
        Collections.sort(result, order);
        // A cursor snapshot of a missing document is ignored here, unlike Firestore, which throws
        // IllegalArgumentException for it.
        if (cursor != null && cursor.data != null) {
            List<QueryDocumentSnapshot> after = new ArrayList<>();
            for (QueryDocumentSnapshot document : result) {
                int c = order.compare(document, cursor);
                if (cursorInclusive ? c >= 0 : c > 0) after.add(document);
            }
            result = after;
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return result;
    }

    private boolean matches(Map<String, Object> data) {
        for (String field : orderFields) {
            if (!data.containsKey(field)) return false;
        }
        for (int i = 0; i < filterFields.size(); i++) {
            String field = filterFields.get(i);
            if (!data.containsKey(field)) return false;
            Object value = data.get(field);
            Object wanted = filterValues.get(i);
            if (rank(value) != rank(wanted) || compareValues(value, wanted) != 0) return false;
        }
        return true;
    }

    /** The order by the orderBy fields, then by document id in the last field's direction. */
    private Comparator<DocumentSnapshot> order() {
        return (a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int c = compareValues(a.data.get(orderFields.get(i)), b.data.get(orderFields.get(i)));
                if (orderDirections.get(i) == Direction.DESCENDING) c = -c;
                if (c != 0) return c;
            }
            int c = a.getId().compareTo(b.getId());
            boolean descending = !orderDirections.isEmpty()
                    && orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING;
            return descending ? -c : c;
        };
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        if (value instanceof Map) return 6;
        return 7;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5: {
                List<?> la = (List<?>) a;
                List<?> lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compareValues(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            default:
                return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }
}
