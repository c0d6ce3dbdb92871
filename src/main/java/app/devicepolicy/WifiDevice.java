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

	@c.c.d.z.a_2
	@c.c.d.z.c_2("activationTime")
	private String activationTime;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("bssid")
	private String bssid;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("ssid")
	private String ssid;

}
