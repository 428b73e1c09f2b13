/*
 * Reading settings stored in tb_setup; a new instance starts at the middle font size and in day
 * mode.
 */
package com.weltetia.model;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="tb_setup")
public class SetUpData {
	// 0 大, 1 中, 2 小
	private int fontsize = 1;
	// 1 日间, 2 夜间
	private int mode = 1;

	public int getFontsize() {
		return fontsize;
	}
	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}
	public int getMode() {
		return mode;
	}
}
