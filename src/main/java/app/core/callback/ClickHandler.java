package app.core.callback;

/**
 * Receives the clicks of a list row: an action code with its item, or a text.
 */
public interface ClickHandler {
    void onAction(int action, Object item);

    void onTextClick(int position, String text);
}
