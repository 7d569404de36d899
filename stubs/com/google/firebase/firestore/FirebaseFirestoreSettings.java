// Stand-in for Firestore's settings (see FirebaseFirestore): the store is held in memory, so there is no
// persistence or cache for them to set.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    public static class Builder {
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        /**
         * Firestore rejects sizes under 1 MB; this ignores any.
         */
        public Builder setCacheSizeBytes(long bytes) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
