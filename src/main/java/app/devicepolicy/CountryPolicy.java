/*
 * Describes one country policy: country, t1, t2 and ucmId are exposed to Gson, while label, note
 * and enabled carry no annotations and are set in code wherever Gson keeps only exposed fields.
 */
package app.devicepolicy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CountryPolicy {
	@Expose
	@SerializedName("country")
	private String country;

	public String getCountry() {
		return country;
	}

	public String getLabel() {
		return label;
	}

	public String getT1() {
		return t1;
	}

	public String getT2() {
		return t2;
	}

	public String getNote(){
		return note;
	}

	/**
	 * Boxed Integer, so a missing ucmId stays null rather than turning into 0.
	 */
	public Integer getUcmId() {
		return ucmId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setT1(String t1) {
		this.t1 = t1;
	}

	public void setT2(String t2) {
		this.t2 = t2;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setUcmId(Integer ucmId) {
		this.ucmId = ucmId;
	}

	private String label;

	@Expose
	@SerializedName("t1")
	private String t1;

	@Expose
	@SerializedName("t2")
	private String t2;

	@Expose
	@SerializedName("ucmId")
	private Integer ucmId;

	/**
	 * Defaults to false and has no Expose, so a Gson that keeps only exposed fields never fills it
	 * from JSON.
	 */
	boolean enabled=false;

	private String note;
}
