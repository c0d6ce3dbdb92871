package app.devicepolicy;

/**
 * One Wi-Fi network entry. The activation time, BSSID and SSID are kept as unparsed strings.
 */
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

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("activationTime")
	private String activationTime;

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("bssid")
	private String bssid;

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("ssid")
	private String ssid;

}
