/*
 * A titled entry with a checked flag; PolicyData creates five of them, all unchecked, as its type
 * 4 section.
 */
package app.devicepolicy;

public class MenuItem {
	String title="";
	boolean checked=false;

	public MenuItem(String title, boolean checked) {
		this.title = title;
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
