/*
 * Adapts a list of Category objects to rows through ArrayAdapter's default view. That view sets
 * each row's TextView to the item's toString, which is the category's name.
 */
package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import j5.Category;

/** Rows of one TextView showing each category's name. */
public class CategoriesAdapter extends ArrayAdapter<Category> {
	/**
	 * The resource must be a layout whose root is a TextView, since ArrayAdapter's default view
	 * fills that view directly.
	 */
	public CategoriesAdapter(Context context, int resource, List<Category> items) {
		super(context, resource, items);
	}
}
