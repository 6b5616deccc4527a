/*
 * Binds each SettingsItem to a row inflated from the layout given to the constructor. Each row's
 * icon, title and value views are found by id and filled from the item.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xp.xpl.R;

import java.util.List;

import j5.SettingsItem;

/** Shows each settings row's icon, title and value. */
public class SettingsRowAdapter extends ArrayAdapter<SettingsItem> {
	/**
	 * Kept so that getView can inflate the same layout that was handed to the constructor.
	 */
	private final int resource;

	public SettingsRowAdapter(Context context, int resource, List<SettingsItem> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row is reused as it is; only a missing row is inflated, with attachToRoot
		// false so the list view adds it itself.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		// All three views are refilled on every call, so a recycled row never keeps the values of
		// the item it showed before.
		SettingsItem item = getItem(position);
		((ImageView) row.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) row.findViewById(R.id.title)).setText(item.getLabel());
		((TextView) row.findViewById(R.id.value)).setText(item.getValue());
		return row;
	}
}
