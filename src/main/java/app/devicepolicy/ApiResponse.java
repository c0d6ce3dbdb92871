package app.devicepolicy;

public class ApiResponse {

	@c.c.d.z.a_2
	@c.c.d.z.c_2("status")
	private String status;

	@c.c.d.z.a_2
	@c.c.d.z.c_2("message")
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
	@c.c.d.z.a_2
	@c.c.d.z.c_2("data")
	private PolicyData data=new PolicyData();

}
