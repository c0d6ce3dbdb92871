/*
 * Declares the contract for an HTTP transfer built on the Android port of Apache HttpClient: it
 * sends a response payload, receives chunk results or failures with status and headers, reports
 * progress, hands work to other sessions, and keeps run, skip, cancel, status, source URI and
 * attachment state.
 */
package app.transfer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import java.io.IOException;
import java.net.URI;

public interface TransferSession {
    void sendRequest(HttpResponse payload) throws IOException;

    void onChunkReceived(int statusCode, Header[] headers, byte[] body);

    /**
     * Takes the same arguments as onChunkReceived, plus the Throwable behind the failure.
     */
    void onChunkFailed(int statusCode, Header[] headers, byte[] body, Throwable error);

    /**
     * Progress comes as two longs, so byte counts beyond the int range still fit.
     */
    void updateProgress(long current, long total);

    boolean isComplete();

    void handOver(TransferSession session, HttpResponse payload);

    void begin();

    void delegate(TransferSession session, HttpResponse payload);

    Object getAttachment();

    void setAttachment(Object attachment);

    void release();

    Header[] getTasks();

    void setTasks(Header[] headers);

    void setRunning(boolean running);

    boolean isStarted();

    void cancel();

    void setSourceUri(URI uri);

    URI getSourceUri();

    void setStatus(int status);

    void setSkipped(boolean skipped);

}
