/*
 * Plain data holder for one catalogue category, with string fields set one at a time. Only some
 * fields have getters. toString returns the name, so ArrayAdapter rows and printed lists show
 * categories by name.
 */
package j5;

/** A catalogue category; a list row shows its name. */
public class Category {
	/**
	 * Every field is a string and starts out null until its setter is called.
	 */
	private String id, name, logo, thumb, type, parent, main, affich, rate, description, actors;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public String getAffich() {
		return affich;
	}

	public void setAffich(String affich) {
		this.affich = affich;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	/**
	 * Returns the name, so a category without one shows as an empty row, and a list printed with
	 * toString shows "null" for it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
