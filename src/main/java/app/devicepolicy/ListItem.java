/*
 * Pairs an int type tag with an untyped value; SectionBuilder creates one for each element it
 * adds.
 */
package app.devicepolicy;

public class ListItem {
	int type;
	Object value;

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
