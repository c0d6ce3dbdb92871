package app.core.callback;

/**
 * Receives the text result of a server call or of a background check.
 */
public interface ResultCallback {
    void onResult(String result);
}
