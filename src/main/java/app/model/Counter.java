/*
 * Wraps one int that is fixed at construction; no setter changes it.
 */
package app.model;

public class Counter  {
    private int value;

    public Counter(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }


}
