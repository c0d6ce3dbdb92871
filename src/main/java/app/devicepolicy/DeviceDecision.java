/*
 * Carries one decision record for a device: decision, deviceId, expiryTime, ip and status are
 * strings, all five exposed to Gson under the JSON keys of the same names.
 */
package app.devicepolicy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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

	/**
	 * Kept as raw strings; nothing here parses or checks the decision, status or expiry time.
	 */
	@Expose
	@SerializedName("decision")
	private String decision;

	@Expose
	@SerializedName("deviceId")
	private String deviceId;

	@Expose
	@SerializedName("expiryTime")
	private String expiryTime;

	@Expose
	@SerializedName("ip")
	private String ip;

	@Expose
	@SerializedName("status")
	private String status;

}
