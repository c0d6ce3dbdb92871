/*
 * Maps the capitalised JSON keys "MobileNo" and "Status" onto two strings; keys match
 * case-sensitively, so lowercase variants leave the fields null.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileStatus {

    @SerializedName("MobileNo")
    @Expose
    String mobileNo;
    @SerializedName("Status")
    @Expose
    String status;

    public String getMobileNo() {
        return mobileNo;
    }

    public String getStatus() {
        return status;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
