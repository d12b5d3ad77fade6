package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's error (see FirebaseDatabase); the in-memory tree
 * refuses no read, so none is ever made.
 */
public class DatabaseError {
}
