/*
 * Wraps one text string; the no-argument constructor leaves text null until setText runs.
 */
package app.model;

public class Message {
    String text;

    public Message(){}

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
