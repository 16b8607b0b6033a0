/*
 * Holds one catalogue plan as four strings, id, name, image and type, with plain getters and
 * setters. toString prints all four for logging.
 */
package com.dorlaria.bean;

/**
 * A plan of the catalogue (plan.php select).
 */
public class ChoosePlanBean {
	private String id;
	private String name;
	private String image;
	private String type;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	@Override
	public String toString() {
		return "ChoosePlanBean[id=" + id + ",name=" + name + ",image=" + image + ",type=" + type + "]";
	}
}
