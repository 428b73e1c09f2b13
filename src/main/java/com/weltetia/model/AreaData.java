/*
 * Holds an area's id and name; MainActivity treats an id of -1 as no area chosen.
 */
package com.weltetia.model;

public class AreaData {
	private int id;
	private String areaname;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAreaname() {
		return areaname;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
}
