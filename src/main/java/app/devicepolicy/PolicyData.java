/*
 * Holds the policy payload parsed by Gson (country names, imposed country policies, activated and
 * Wi-Fi devices, device decisions and POP/IMAP flags) and turns it into one flat list of typed
 * items. buildItems first adds five fixed menu entries as type 4 and one header as type 5, then
 * the data lists as types 0, 1, 2, 3 and 7, so the items follow the call order rather than the
 * type numbers. allCountries is held and returned but never put into the items.
 */
package app.devicepolicy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PolicyData {

	@Expose
	@SerializedName("AllCountryList")
	private List<String> allCountries=new ArrayList<>();
	@Expose
	@SerializedName("CountryPolicyImposed")
	private ArrayList<CountryPolicy> countryPolicies=new ArrayList<>();
	@Expose
	@SerializedName("ActivatedDevices")
	private List<ActivatedDevice> activatedDevices=new ArrayList<>();
	@Expose
	@SerializedName("WifiDevices")
	private List<WifiDevice> wifiDevices=new ArrayList<>();
	@Expose
	@SerializedName("DevicesDecision")
	private List<DeviceDecision> deviceDecisions=new ArrayList<>();
	@Expose
	@SerializedName("PopImapFlag")
	private List<PopImapFlag> popImapFlags=new ArrayList<>();

	/**
	 * Returns the list read from the ActivatedDevices key.
	 */
	public List<ActivatedDevice> getDevices() {
		return activatedDevices;
	}

	public List<String> getAllCountries() {
		return allCountries;
	}

	// Each list is added under its own numeric item type.
	public SectionBuilder buildItems(){
		// Raw SectionBuilder, so lists with different element types can all go to the same
		// builder.
		SectionBuilder sectionBuilder=new SectionBuilder<>();
		ArrayList<Object> btnItems=new ArrayList<>();
		btnItems.add(new MenuItem("USER COUNTRY POLICY", false));
		btnItems.add(new MenuItem("MANAGE ACTIVATED DEVICES", false));
		btnItems.add(new MenuItem("MANAGE WIFI DEVICES", false));
		btnItems.add(new MenuItem("MANAGE TRUSTED NETWORKS", false));
		btnItems.add(new MenuItem("MANAGE IMAP", false));
		sectionBuilder.addItems(4, btnItems);

		ArrayList<Object> listItems=new ArrayList<>();
		listItems.add(new AllowedCountryItem("List of Allowed Country"));
		sectionBuilder.addItems(5, listItems);
		// Each list is added as held: an empty one adds nothing, while a null one throws when
		// addItems asks for its size.
		sectionBuilder.addItems(0, countryPolicies);
		sectionBuilder.addItems(1, activatedDevices);
		sectionBuilder.addItems(2, wifiDevices);
		sectionBuilder.addItems(3, deviceDecisions);

		// The server's flags are kept. Only when it sent none is one entry with both flags false
		// put in their place.
		if (popImapFlags == null || popImapFlags.isEmpty()) {
			// Replaces the field itself, so getPopImapFlags afterwards returns this default list
			// as well.
			popImapFlags = new ArrayList<>();
			PopImapFlag popImapFlag = new PopImapFlag();
			popImapFlag.setImapEnabled(false);
			popImapFlag.setPopEnabled(false);
			popImapFlags.add(popImapFlag);
		}

		// Added last. For example, with 2 country policies and nothing else, the items are 5 menu
		// entries, 1 header, 2 policies and 1 default flag, 9 in all.
		sectionBuilder.addItems(7, popImapFlags);
		return sectionBuilder;
	}

	/**
	 * Returns the field's own list, so changes a caller makes show up in later buildItems calls.
	 */
	public ArrayList<CountryPolicy> getCountries() {
		return countryPolicies;
	}

	public List<DeviceDecision> getDeviceDecisions() {
		return deviceDecisions;
	}

	public List<PopImapFlag> getPopImapFlags() {
		return popImapFlags;
	}

	public List<WifiDevice> getWifiDevices() {
		return wifiDevices;
	}

	public void setActivatedDevices(List<ActivatedDevice> activatedDevices) {
		this.activatedDevices = activatedDevices;
	}

	public void setAllCountries(List<String> allCountries) {
		this.allCountries = allCountries;
	}

	public void setCountryPolicies(ArrayList<CountryPolicy> countryPolicies) {
		this.countryPolicies = countryPolicies;
	}

	public void setDeviceDecisions(List<DeviceDecision> deviceDecisions) {
		this.deviceDecisions = deviceDecisions;
	}

	public void setPopImapFlags(List<PopImapFlag> popImapFlags) {
		this.popImapFlags = popImapFlags;
	}

	public void setWifiDevices(List<WifiDevice> wifiDevices) {
		this.wifiDevices = wifiDevices;
	}
}
