package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's upload (see FirebaseStorage): putFile's task carries a
 * TaskSnapshot, of which the app reads nothing.
 */
public class UploadTask {
    public static class TaskSnapshot {
    }
}
