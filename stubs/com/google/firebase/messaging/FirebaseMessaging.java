package com.google.firebase.messaging;

/**
 * Stand-in for the Firebase Cloud Messaging client entry point. Topic subscriptions go nowhere,
 * since the push service can't be reached here.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
