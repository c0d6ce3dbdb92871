package app.devicepolicy;

public class ApiResponse {

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("status")
	private String status;

	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("message")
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
	 * Starts as an empty PolicyData, so getData stays non-null unless setData is given null.
	 */
	@com.google.gson.annotations.Expose
	@com.google.gson.annotations.SerializedName("data")
	private PolicyData data=new PolicyData();

}
