package app.devicepolicy;

/**
 * One decision for a device. decision, status and expiryTime are plain strings; nothing here
 * checks their values or parses the time.
 */
public class DeviceDecision {
	public String getDecision() {
		return decision;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getExpiryTime() {
		return expiryTime;
	}

	public String getIp() {
		return ip;
	}

	public String getStatus() {
		return status;
	}

	public void setDecision(String decision) {
		this.decision = decision;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setExpiryTime(String expiryTime) {
		this.expiryTime = expiryTime;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@c.c.d.z.a_2
	@c.c.d.z.c_2("decision")
	private String decision;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("deviceId")
	private String deviceId;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("expiryTime")
	private String expiryTime;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("ip")
	private String ip;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("status")
	private String status;

}
