// Stand-in for Cloud Firestore, which no registry serves: a document store held in memory, loaded from
// the JSON file that the system property firebase.data names (stubs/firebase.json by default).
// Its tasks complete at once; their listeners run on the main thread, as Firestore's do.
package com.google.firebase.firestore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final String file;
    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private FirebaseFirestoreSettings firestoreSettings;

    /** The instance of the data file named now: pointing firebase.data at another file starts afresh. */
    public static synchronized FirebaseFirestore getInstance() {
        String file = System.getProperty("firebase.data", "stubs/firebase.json");
        if (instance == null || !instance.file.equals(file)) {
            instance = new FirebaseFirestore(file);
        }
        return instance;
    }

    private FirebaseFirestore(String file) {
        this.file = file;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                    .getJSONObject("collections");
            for (Iterator<String> names = data.keys(); names.hasNext(); ) {
                String name = names.next();
                collections.put(name, (Map) value(data.getJSONObject(name)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the Firestore data file " + file, e);
        }
    }

    private static Object value(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(value(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** A copy of a document's fields, so that a snapshot keeps what it read. */
    static Map<String, Object> copy(Map<String, ?> fields) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            Object value = field.getValue();
            copy.put(field.getKey(), value instanceof List ? new ArrayList<>((List<?>) value) : value);
        }
        return copy;
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, name -> new LinkedHashMap<>());
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * This stub gives null until settings are set, where Firestore gives its default settings.
     */
    public FirebaseFirestoreSettings getFirestoreSettings() {
        return firestoreSettings;
    }

    /**
     * Settings are taken at any time here; Firestore throws IllegalStateException once the
     * instance has been used.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        firestoreSettings = settings;
    }
}
