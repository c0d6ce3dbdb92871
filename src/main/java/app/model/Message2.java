package app.model;

public class Message2 {
    String text;

    /**
     * Leaves text null; the other constructor stores its argument unchanged.
     */
    public Message2(){}

    public Message2(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
