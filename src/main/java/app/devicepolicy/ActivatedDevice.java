/*
 * Holds one activated-device record that Gson reads and writes: activation time, device id, IP, IP
 * type and mobile type are plain strings with getters and setters, each mapped to the JSON key
 * named in its SerializedName.
 */
package app.devicepolicy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivatedDevice {
	/**
	 * All five fields carry Expose, so a Gson that excludes unexposed fields still reads and
	 * writes every one of them.
	 */
	@Expose
	@SerializedName("activationTime")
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

	@Expose
	@SerializedName("deviceId")
	private String deviceId;

	@Expose
	@SerializedName("ip")
	private String ip;

	@Expose
	@SerializedName("ipType")
	private String ipType;

	@Expose
	@SerializedName("mobileType")
	private String mobileType;

}
