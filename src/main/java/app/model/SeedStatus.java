/*
 * Maps the JSON keys "Status" and "Seed", both capitalised and case-sensitive, onto two strings
 * that stay null when their keys are absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SeedStatus {

    @SerializedName("Status")
    @Expose
    String status;
    @SerializedName("Seed")
    @Expose
    String seed;

    public String getSeed() {
        return seed;
    }

    public String getStatus() {
        return status;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
