package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage, a server that can't be had here: files are stored as copies in a
 * folder of this machine's temporary directory, by their path under the root reference.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(folder);
    }
}
