/*
 * Gson-mapped bundle of server addresses, ports, credentials, license and key material, seed and
 * flags, read and written through plain accessors. Each @SerializedName fixes the exact,
 * case-sensitive JSON key, so renaming a field is safe but changing a key string breaks reading
 * stored or received JSON. Boxed Integer and Long fields stay null when their key is absent, so
 * callers must check them before unboxing. getPopFlag is the only accessor that computes anything.
 */
package app.model;

import com.velvaza.utils.AppConstants;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppSettings {

    /**
     * Boxed: a missing "counter" key leaves null, and auto-unboxing that into an int throws
     * NullPointerException.
     */
    @SerializedName("counter")
    @Expose
    private Integer counter;

    @SerializedName("appPort")
    @Expose
    private String appPort;

    @SerializedName("port")
    @Expose
    private String port;
    @SerializedName("pushIp")
    @Expose
    private String pushIp;
    /**
     * JSON key "pushPort" lands in pushPortValue, so the accessors are named after the field, not
     * the key.
     */
    @SerializedName("pushPort")
    @Expose
    private String pushPortValue;
    @SerializedName("passWd")
    @Expose
    private String passWd;
    @SerializedName("usrName")
    @Expose
    private String usrName;
    @SerializedName("ipAddress")
    @Expose
    private String ipAddress;
    @SerializedName("device")
    @Expose
    private String device;
    @SerializedName("appIp")
    @Expose
    private String appIp;
    @SerializedName("userxml")
    @Expose
    private String userXml;
    @SerializedName("organisation")
    @Expose
    private String organisation;
    /**
     * Key "c" maps to clientCode; a search for this value in the JSON must use the one-letter key.
     */
    @SerializedName("c")
    @Expose
    private String clientCode;
    @SerializedName("domainName")
    @Expose
    private String domainName;

    @SerializedName("licenseKey")
    @Expose
    private String licenseKey;

    @SerializedName("publicKey")
    @Expose
    private String publicKey;

    /**
     * secureFlag (key "secureFlag") and secureFlagInt (key "secureFlagint") are independent
     * fields; setting one never updates the other.
     */
    @SerializedName("secureFlag")
    @Expose
    private String secureFlag;

    @SerializedName("secureFlagint")
    @Expose
    private Integer secureFlagInt;

    @SerializedName("application")
    @Expose
    private String application;
    /**
     * The key is "Seed" with a capital S; a lowercase "seed" in the JSON would not be read into
     * this field.
     */
    @SerializedName("Seed")
    @Expose
    private String seed;
    /**
     * Key "appId" fills appIdValue; the setter is setAppId and the getter is getAppIdValue, and
     * both touch this one field.
     */
    @SerializedName("appId")
    @Expose
    private String appIdValue;
    /**
     * The offset is a boxed Long, so a missing "ntpoffset" key leaves null rather than 0.
     */
    @SerializedName("ntpoffset")
    @Expose
    private Long ntpOffset;
    @SerializedName("li")
    @Expose
    private String licenseId;
    @SerializedName("pi")
    @Expose
    private String piValue;
    @SerializedName("autoid")
    @Expose
    private Integer autoId;
    @SerializedName("popFlag")
    @Expose
    private String popFlag;

    public void setAppId(String appId) {
        this.appIdValue = appId;
    }

    public void setAppIp(String appIp) {
        this.appIp = appIp;
    }

    public void setAppPort(String appPort) {
        this.appPort = appPort;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setAutoId(Integer autoId) {
        this.autoId = autoId;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }


    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setNtpOffset(Long ntpOffset) {
        this.ntpOffset = ntpOffset;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public void setPassWd(String passWd) {
        this.passWd = passWd;
    }

    public void setPiValue(String piValue) {
        this.piValue = piValue;
    }

    public void setPopFlag(String popFlag) {
        this.popFlag = popFlag;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPushIp(String pushIp) {
        this.pushIp = pushIp;
    }

    public void setPushPortValue(String pushPortValue) {
        this.pushPortValue = pushPortValue;
    }

    public void setSecureFlagInt(Integer secureFlagInt) {
        this.secureFlagInt = secureFlagInt;
    }

    public void setSecureFlag(String secureFlag) {
        this.secureFlag = secureFlag;
    }

    /**
     * Writes secureFlagInt exactly as setSecureFlagInt does; either call replaces the value the
     * other stored.
     */
    public void resetSecureFlagInt(Integer secureFlagInt) {
        this.secureFlagInt = secureFlagInt;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setUserXml(String userXml) {
        this.userXml = userXml;
    }

    public String getAppIdValue() {
        return appIdValue;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }

    public String getAppIp() {
        return appIp;
    }


    public String getAppPort() {
        return appPort;
    }

    public String getApplication() {
        return application;
    }

    public Integer getAutoId() {
        return autoId;
    }

    public String getClientCode() {
        return clientCode;
    }


    public Integer getCounter() {
        return counter;
    }

    public String getDevice() {
        return device;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }


    public Long getNtpOffset() {
        return ntpOffset;
    }

    public String getOrganisation() {
        return organisation;
    }

    public String getPassWd() {
        return passWd;
    }

    public String getPiValue() {
        return piValue;
    }

    /**
     * Only null gets the computed default; any stored value, even an empty string, is returned as
     * is. The default is not written back to popFlag, so it is recomputed from
     * AppConstants.isSyncEnabled on every call and changes if that flag changes.
     */
    public String getPopFlag() {
        // no flag received: default depends on the global setting
        if (popFlag == null) {
            // Example: popFlag null with isSyncEnabled true gives "0"; with isSyncEnabled false,
            // the same null gives "1".
            if (AppConstants.isSyncEnabled)
                return "0";

            return "1";
        }
        return popFlag;
    }


    public String getPort() {
        return port;
    }


    public String getPublicKey() {
        return publicKey;
    }

    public String getPushIp() {
        return pushIp;
    }


    public String getPushPortValue() {
        return pushPortValue;
    }


    public Integer getSecureFlagInt() {
        return secureFlagInt;
    }

    /**
     * Returns secureFlagInt, the same value as getSecureFlagInt, not the String secureFlag.
     */
    public Integer getSecureFlagValue() {
        return secureFlagInt;
    }

    public String getSeed() {
        return seed;
    }

    public String getUserXml() {
        return userXml;
    }


    public String getUsrName() {
        return usrName;
    }

}
