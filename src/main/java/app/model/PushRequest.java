/*
 * Gson-mapped request body describing one push event: app name and id, key, date, time, location,
 * IP, country, city, organisation, user, counter and push query. Every field is a String and is
 * null until set. Nothing checks or formats the values, so callers must format date, time and IP
 * before setting them.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields never set stay null, and a default Gson instance omits null fields when serializing, so
 * unset keys are left out of the JSON rather than sent as null.
 */
public class PushRequest {

    /**
     * Key casing is mixed: "AppName", "Key", "Date", "Time", "IP", "Organization", "User" and
     * "PushQuery" start uppercase and the rest lowercase. Gson matches keys exactly, so a key
     * string must not be normalised.
     */
    @SerializedName("AppName")
    @Expose
    private String appName;
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("Key")
    @Expose
    private String key;
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("Time")
    @Expose
    private String time;
    /**
     * The JSON key is "myloc", while the accessors use the name myLocation.
     */
    @SerializedName("myloc")
    @Expose
    private String myLocation;
    @SerializedName("IP")
    @Expose
    private String ip;
    @SerializedName("extraSecurity")
    @Expose
    private String extraSecurity;

    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("Organization")
    @Expose
    private String organization;

    @SerializedName("User")
    @Expose
    private String user;

    /**
     * counter is a String here, unlike the Integer counter in AppSettings, so a numeric value must
     * be converted before calling setCounter.
     */
    @SerializedName("counter")
    @Expose
    private String counter;

    @SerializedName("PushQuery")
    @Expose
    private String pushQuery;

    public void setPushQuery(String pushQuery) {
        this.pushQuery = pushQuery;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getCity() {
        return city;
    }

    public String getCounter() {
        return counter;
    }

    public String getCountry() {
        return country;
    }

    public String getDate() {
        return date;
    }

    public String getExtraSecurity() {
        return extraSecurity;
    }

    public String getIp() {
        return ip;
    }

    public String getKey() {
        return key;
    }

    public String getMyLocation() {
        return myLocation;
    }

    public String getOrganization() {
        return organization;
    }

    public String getPushQuery() {
        return pushQuery;
    }

    public String getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExtraSecurity(String extraSecurity) {
        this.extraSecurity = extraSecurity;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMyLocation(String myLocation) {
        this.myLocation = myLocation;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
