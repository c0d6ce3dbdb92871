/*
 * Gson-mapped record of one reprovisioning: account and domain, app id and name, the original and
 * refreshed seed, the date and status, a service counter, a day count, an NTP URL and a device
 * hash. Most fields have a getter and a setter that simply store or return the value. deviceHash
 * has only a getter, so it is filled by Gson through reflection; status has only a setter.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReprovisionInfo {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("domainName")
    @Expose
    private String domainName;
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("seed")
    @Expose
    private String seed;
    /**
     * seed and refreshedSeed are separate keys; setting refreshedSeed does not change seed.
     */
    @SerializedName("refreshedSeed")
    @Expose
    private String refreshedSeed;
    /**
     * Key "reprovisioningDate" uses a lowercase p, while "reProvisioningStatus" uses an uppercase
     * P; keys are matched exactly, so both spellings must stay as they are.
     */
    @SerializedName("reprovisioningDate")
    @Expose
    private String reprovisioningDate;
    @SerializedName("reProvisioningStatus")
    @Expose
    private String reProvisioningStatus;
    @SerializedName("appName")
    @Expose
    private String appName;
    /**
     * securityCredentialWebServiceCounter and noOfDays are boxed Integers that stay null when
     * their keys are absent, so unboxing them without a check throws NullPointerException.
     */
    @SerializedName("securityCredentialWebServiceCounter")
    @Expose
    private Integer securityCredentialWebServiceCounter;
    @SerializedName("noOfDays")
    @Expose
    private Integer noOfDays;
    @SerializedName("ntpUrl")
    @Expose
    private String ntpUrl;
    /**
     * SHA-512 hex of the account's device value, compared with the stored account.
     */
    @SerializedName("deviceHash")
    @Expose
    private String deviceHash;
    /**
     * Set to 0 when deviceHash does not match the stored account.
     */
    private int status;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getDomainName() {
        return domainName;
    }

    public Integer getNoOfDays() {
        return noOfDays;
    }

    public String getReProvisioningStatus() {
        return reProvisioningStatus;
    }

    public String getRefreshedSeed() {
        return refreshedSeed;
    }

    public String getReprovisioningDate() {
        return reprovisioningDate;
    }

    public String getSeed() {
        return seed;
    }

    public String getUsername() {
        return username;
    }

    public Integer getSecurityCredentialWebServiceCounter() {
        return securityCredentialWebServiceCounter;
    }

    public String getNtpUrl() {
        return ntpUrl;
    }

    public String getDeviceHash() {
        return deviceHash;
    }

    /**
     * status has no JSON annotations and starts at 0 as the int default, so a value of 0 alone
     * does not show whether setStatus ever ran.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setNoOfDays(Integer noOfDays) {
        this.noOfDays = noOfDays;
    }

    public void setReProvisioningStatus(String reProvisioningStatus) {
        this.reProvisioningStatus = reProvisioningStatus;
    }

    public void setRefreshedSeed(String refreshedSeed) {
        this.refreshedSeed = refreshedSeed;
    }

    public void setReprovisioningDate(String reprovisioningDate) {
        this.reprovisioningDate = reprovisioningDate;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSecurityCredentialWebServiceCounter(Integer securityCredentialWebServiceCounter) {
        this.securityCredentialWebServiceCounter = securityCredentialWebServiceCounter;
    }

    public void setNtpUrl(String ntpUrl) {
        this.ntpUrl = ntpUrl;
    }
}
