// Stand-in for a Firebase Storage path (see FirebaseStorage). Its task completes at once; the
// listeners run on the main thread, as Firebase's do.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** The file's bytes; fails when there is no such file or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = new File("stubs/storage", path);
        try {
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("The file " + path + " is larger than " + maxDownloadSizeBytes + " bytes");
            }
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            // Fails with an IOException here, where Firebase gives a StorageException.
            return Tasks.forException(e);
        }
    }
}
