package app.main.listener;

/**
 * Receives the progress and the result (1 success, 0 failure) of a background task.
 */
public interface ProgressCallback {
    void onProgress(int progress);

    void onFinished(int result);
}
