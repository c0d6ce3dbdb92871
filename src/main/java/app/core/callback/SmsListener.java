package app.core.callback;

/**
 * Marks a receiver of SMS codes.
 */
public interface SmsListener {
}
