package app.devicepolicy;

/**
 * One activated device record. Every value, including the time, is kept as a string exactly as
 * given; nothing here parses or checks it.
 */
public class ActivatedDevice {
	@c.c.d.z.a_2
	@c.c.d.z.c_2("activationTime")
	private String activationTime;

	public String getActivationTime() {
		return activationTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getIp() {
		return ip;
	}

	public String getIpType() {
		return ipType;
	}

	public String getMobileType() {
		return mobileType;
	}

	public void setActivationTime(String activationTime) {
		this.activationTime = activationTime;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setIpType(String ipType) {
		this.ipType = ipType;
	}

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}

	@c.c.d.z.a_2
	@c.c.d.z.c_2("deviceId")
	private String deviceId;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("ip")
	private String ip;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("ipType")
	private String ipType;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("mobileType")
	private String mobileType;

}
