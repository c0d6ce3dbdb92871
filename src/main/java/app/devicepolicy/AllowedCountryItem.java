/*
 * Wraps one display text; PolicyData adds it as the only type 5 item.
 */
package app.devicepolicy;

public class AllowedCountryItem {
	String text;

	public AllowedCountryItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
