package app.callback;

/**
 * Receives the position the user picked in a list.
 */
public interface IntListener {
    void onSelected(int position);
}
