/*
 * Top-level JSON envelope for a server reply: a status string, a message and the PolicyData
 * payload, each mapped by Gson through its SerializedName.
 */
package app.devicepolicy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse {

	@Expose
	@SerializedName("status")
	private String status;

	@Expose
	@SerializedName("message")
	private String message;

	public PolicyData getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

	public void setData(PolicyData data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Starts as an empty PolicyData, so a freshly built response has an empty payload rather than
	 * null.
	 */
	@Expose
	@SerializedName("data")
	private PolicyData data=new PolicyData();

}
