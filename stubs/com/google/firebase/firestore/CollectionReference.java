// Stand-in for a Firestore collection (see FirebaseFirestore): its documents in the order they were
// loaded or added.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents(path).entrySet()) {
                documents.add(new DocumentSnapshot(document.getKey(), FirebaseFirestore.copy(document.getValue())));
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    /** Adds a document with the fields of a map under a new random id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        synchronized (firestore) {
            // Only maps are accepted here; Firestore also takes plain objects.
            firestore.documents(path).put(document.getId(), FirebaseFirestore.copy((Map<String, ?>) data));
        }
        return Tasks.forResult(document);
    }
}
