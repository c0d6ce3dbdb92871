/*
 * Holds one Wi-Fi device record: activation time, bssid and ssid as plain strings, each exposed to
 * Gson under the JSON key of the same name.
 */
package app.devicepolicy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiDevice {

	public String getActivationTime() {
		return activationTime;
	}

	public String getBssid() {
		return bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setActivationTime(String activationTime) {
		this.activationTime = activationTime;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	/**
	 * No format is enforced on activationTime; it is stored as given.
	 */
	@Expose
	@SerializedName("activationTime")
	private String activationTime;

	@Expose
	@SerializedName("bssid")
	private String bssid;

	@Expose
	@SerializedName("ssid")
	private String ssid;

}
