/*
 * Adapts ThumbnailItem objects to TextView rows through ArrayAdapter's default view. Each row
 * shows the item's toString, which it inherits from Category and which returns the name.
 */
package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import model.ThumbnailItem;

/** Rows of one TextView showing each category's name. */
public class ThumbnailAdapter extends ArrayAdapter<ThumbnailItem> {
	public ThumbnailAdapter(Context context, int resource, List<ThumbnailItem> items) {
		super(context, resource, items);
	}
}
