/*
 * Carries a message and a count, plus a success flag.
 */
package app.model;

public class ResultInfo   {

    int count = 0;
    boolean success = false;
    String message;

    /**
     * The count initializer is replaced here; success is not a parameter, so it stays false until
     * setSuccess(true) is called.
     */
    public ResultInfo(String message, int count) {
        this.message = message;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getMessage() {
        return message;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
