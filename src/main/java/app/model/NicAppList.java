/*
 * Holds a list of DomainApp entries from the JSON key "appList", plus a string from the key
 * "nic_app".
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NicAppList {
    @SerializedName("appList")
    @Expose
    private ArrayList<DomainApp> appList = null;
    @SerializedName("nic_app")
    @Expose
    private String nicApp;

    //getters
    public ArrayList<DomainApp> getAppList() {
        return appList;
    }

    public String getNicApp() {
        return nicApp;
    }

    //setters
    public void setAppList(ArrayList<DomainApp> appList) {
        this.appList = appList;
    }

    public void setNicApp(String nicApp) {
        this.nicApp = nicApp;
    }


}
