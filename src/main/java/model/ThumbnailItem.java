/*
 * Category subclass that adds one string, kids, which can be set but never read.
 */
package model;

import j5.Category;

/** A movie category: a category with its kids flag. */
public class ThumbnailItem extends Category {
	private String kids;

	public void setKids(String kids) {
		this.kids = kids;
	}
}
