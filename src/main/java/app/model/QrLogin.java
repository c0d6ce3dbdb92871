/*
 * Carries a QR login exchange: mobile number, QR code, status and user logon id are mapped to
 * JSON, while request id, signature, device token and session key are plain fields. All eight are
 * Strings, null until set, and their accessors store and return them unchanged.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QrLogin {

    /**
     * The keys "MobileNo", "QrCode" and "Status" are capitalised, while "userLogonId" is not;
     * matching is case-sensitive.
     */
    @SerializedName("MobileNo")
    @Expose
    private String mobileNo;
    @SerializedName("QrCode")
    @Expose
    private String qrCode;
    @SerializedName("Status")
    @Expose
    private String status;

    private String requestId;

    private String signature;
    private String deviceToken;

    private String sessionKey;

    @SerializedName("userLogonId")
    @Expose
    private String userLogonId;


    //getters
    public String getRequestId() {
        return requestId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getSignature() {
        return signature;
    }

    public String getStatus() {
        return status;
    }

    public String getUserLogonId() {
        return userLogonId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    //setters
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserLogonId(String userLogonId) {
        this.userLogonId = userLogonId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
