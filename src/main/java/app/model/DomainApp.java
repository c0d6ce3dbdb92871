/*
 * Pairs a domain application name with a numeric id, mapped from the JSON keys "domainAppName" and
 * "appId".
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DomainApp {
    @SerializedName("domainAppName")
    @Expose
    private String domainAppName;
    @SerializedName("appId")
    @Expose
    private Integer appId;

    //getters
    public Integer getAppId() {
        return appId;
    }

    public String getDomainAppName() {
        return domainAppName;
    }


    //setters
    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDomainAppName(String domainAppName) {
        this.domainAppName = domainAppName;
    }

    public DomainApp(String domainAppName, Integer appId) {

        this.domainAppName = domainAppName;
        this.appId = appId;
    }

}
