/*
 * Immutable row of the settings grid: all four values are fixed in the constructor. icon is a
 * drawable resource id, which SettingsRowAdapter passes to setImageResource.
 */
package j5;

/** A row of the settings grid. */
public class SettingsItem {
	private final String id, label, value;
	private final int icon;

	public SettingsItem(String id, int icon, String label, String value) {
		this.id = id;
		this.icon = icon;
		this.label = label;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
