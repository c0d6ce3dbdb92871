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

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("decision")
	private String decision;

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("deviceId")
	private String deviceId;

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("expiryTime")
	private String expiryTime;

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("ip")
	private String ip;

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("status")
	private String status;

}
