package app.model;

/**
 * No serialization annotations. Only userAgent and sessionToken start non-null; every other String
 * getter returns null until its setter runs.
 */
public class DeviceInfo {

    /**
     * These two have package access and start as empty strings; a setter called with null still
     * replaces them with null.
     */
    String userAgent = "",sessionToken = "";
    private String hostName,deviceModel,appVersion,simNumber,serialNumber;
    private int bootCount;
    private String locale,macAddress,osVersion,timezone;
    /**
     * loginAttempts and bootCount start at 0; their setters take any int, negatives included, with
     * no range check.
     */
    private int loginAttempts = 0;


    public String getSessionToken() {
        return sessionToken;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getLoginAttempts() {
        return loginAttempts;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getLocale() {
        return locale;
    }



    public String getHostName() {
        return hostName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public int getBootCount() {
        return bootCount;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setLoginAttempts(int loginAttempts) {
        this.loginAttempts = loginAttempts;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public void setBootCount(int bootCount) {
        this.bootCount = bootCount;
    }
}
