/*
 * One news column, saved to the tb_menu table. Its id and menu_name come from the menu reply's id
 * and menuname fields.
 */
package com.weltetia.model;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="tb_menu")
public class MenuData {
	private int id;
	private String menu_name;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMenu_name() {
		return menu_name;
	}
	public void setMenu_name(String menu_name) {
		this.menu_name = menu_name;
	}
}
