package app.listener;

/**
 * Receives the option the user picked in a dialog or list.
 */
public interface OptionSelectListener {
    void onOptionSelected(String value);
}
