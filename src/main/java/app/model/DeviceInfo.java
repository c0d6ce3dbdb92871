/*
 * Plain mutable record of one device or login event: user, app and organisation names, IP, several
 * date and time strings, location, push query, result and id. Values pass through setters and
 * getters unchanged, and nothing parses the date, time or IP strings. Only the default constructor
 * exists.
 */
package app.model;

/**
 * No serialization annotations. Only randomKey and appId start non-null; every other String
 * getter returns null until its setter runs.
 */
public class DeviceInfo {

    /**
     * Package-private, so same-package code can overwrite these without setters; passing null to
     * setAppId or setRandomKey replaces the empty-string start, after which the getter returns
     * null.
     */
    String randomKey = "",appId = "";
    /**
     * dateTime, formattedDate and timeStamp are separate strings that no method keeps in step;
     * setting one leaves the others as they were.
     */
    private String dateTime,userName,location,pushQuery,formattedDate;
    private int result;
    /**
     * These are plain fields with no JSON mapping, unlike the annotated fields of the Gson model
     * classes.
     */
    private String organization,ipAddress,appName,timeStamp;
    /**
     * id and result start at 0; their setters take any int, negatives included, with
     * no range check.
     */
    private int id = 0;


    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public int getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getOrganization() {
        return organization;
    }



    public String getDateTime() {
        return dateTime;
    }

    public String getRandomKey() {
        return randomKey;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getLocation() {
        return location;
    }

    public String getUserName() {
        return userName;
    }

    public String getPushQuery() {
        return pushQuery;
    }

    public int getResult() {
        return result;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setRandomKey(String randomKey) {
        this.randomKey = randomKey;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPushQuery(String pushQuery) {
        this.pushQuery = pushQuery;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
