// Stand-in for a Firestore document (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> fields = firestore.documents(collection).get(id);
            return Tasks.forResult(new DocumentSnapshot(id, fields == null ? null : FirebaseFirestore.copy(fields)));
        }
    }

    /** Replaces the document's fields with those of a map, creating it when it is missing. */
    public Task<Void> set(Object data) {
        synchronized (firestore) {
            // Only maps are accepted, unlike Firestore, which also takes plain objects.
            firestore.documents(collection).put(id, FirebaseFirestore.copy((Map<String, ?>) data));
        }
        return Tasks.forResult(null);
    }

    /** Sets one field of an existing document; fails, as Firestore does, when there is no document. */
    public Task<Void> update(String field, Object value) {
        synchronized (firestore) {
            Map<String, Object> fields = firestore.documents(collection).get(id);
            if (fields == null) {
                return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + collection + "/" + id));
            }
            fields.put(field, value instanceof FieldValue ? ((FieldValue) value).applyTo(fields.get(field)) : value);
        }
        return Tasks.forResult(null);
    }
}
