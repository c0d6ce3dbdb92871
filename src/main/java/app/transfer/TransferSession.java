package app.transfer;

import d.a.a.a.f_2;
import d.a.a.a.x;
import java.io.IOException;
import java.net.URI;

public interface TransferSession {
    /**
     * Implementations may throw IOException here, so every caller must catch or declare it.
     */
    void sendRequest(x payload) throws IOException;

    void onChunkReceived(int statusCode, f_2[] headers, byte[] body);

    /**
     * Receives the same status, headers and body as onChunkReceived, plus the error.
     */
    void onChunkFailed(int statusCode, f_2[] headers, byte[] body, Throwable error);

    void updateProgress(long current, long total);

    boolean isComplete();

    void handOver(TransferSession session, x payload);

    void begin();

    void delegate(TransferSession session, x payload);

    Object getAttachment();

    void setAttachment(Object attachment);

    void release();

    f_2[] getTasks();

    void setTasks(f_2[] headers);

    void setRunning(boolean running);

    boolean isStarted();

    void cancel();

    void setSourceUri(URI uri);

    URI getSourceUri();

    void setStatus(int status);

    void setSkipped(boolean skipped);

}
