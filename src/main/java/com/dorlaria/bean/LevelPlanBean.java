/*
 * Holds one level of a plan as three strings, id, name and summary. toString prints all three for
 * logging.
 */
package com.dorlaria.bean;

/**
 * A level of a plan (plan.php selevel).
 */
public class LevelPlanBean {
	private String id;
	private String name;
	private String summary;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }

	@Override
	public String toString() {
		return "LevelPlanBean[id=" + id + ",name=" + name + ",summary=" + summary + "]";
	}
}
