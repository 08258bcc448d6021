package com.google.firebase.database;

/**
 * Stand-in for the realtime database client's error (see FirebaseDatabase); the in-memory
 * database never cancels a listener, so nothing makes one.
 */
public class DatabaseError {
}
