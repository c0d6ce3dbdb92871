/*
 * Pairs a boolean flag with a text string, both mutable.
 */
package app.model;

public class FlaggedText {

    boolean enabled = false;

    public  FlaggedText(boolean enabled, String text){
        this.enabled = enabled;
        this.text = text;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's text replaces this
     * empty default; a null argument leaves text null.
     */
    String text = "";

    public String getText() {
        return text;
    }

    public boolean getEnabled() {
        return enabled;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }
}
