/*
 * Holds a label and an int code, which are null and 0 until their setters run.
 */
package app.model;

public class StatusInfo {

    String label;
    int code;

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
