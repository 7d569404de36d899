// Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: the signed-in user is the
// account that the Firestore stand-in's data file names (see FirebaseFirestore); with none, nobody is.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;

public class FirebaseAuth {
    private final FirebaseUser currentUser;

    private FirebaseAuth(FirebaseUser currentUser) {
        this.currentUser = currentUser;
    }

    public static FirebaseAuth getInstance() {
        String file = System.getProperty("firebase.data", "stubs/firebase.json");
        try {
            JSONObject account = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                    .optJSONObject("account");
            // Builds a new instance per call; Firebase returns one shared instance.
            return new FirebaseAuth(account == null ? null
                    : new FirebaseUser(account.getString("email"), account.optString("displayName", null)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the account of " + file, e);
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
