package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Stand-in for the Firebase instance id client. The token server can't be reached here, so the
 * token is a random one made once per process; refreshToken() replaces it, as a token refresh
 * would. Needs no FirebaseApp and never throws.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile String token = newToken();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /**
     * Replaces the token of this process with a new random one and returns it.
     */
    public static String refreshToken() {
        token = newToken();
        return token;
    }

    private static String newToken() {
        byte[] id = new byte[8], key = new byte[105];
        RANDOM.nextBytes(id);
        RANDOM.nextBytes(key);
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString(id) + ":" + enc.encodeToString(key);
    }
}
