/*
 * The user's profile and login record, stored in the tb_user table and read back through
 * WlUtil.getUser.
 */
package com.weltetia.model;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="tb_user")
public class UserData {
	private int user_id;
	private String user_name;
	private String user_pass;
	private String headpic;
	private int sex;
	private String alias;
	/**
	 * MainActivity treats the user as logged in only when this field equals "success".
	 */
	private String login_state;
	private String login_time;

	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_pass() {
		return user_pass;
	}
	public void setUser_pass(String user_pass) {
		this.user_pass = user_pass;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getLogin_state() {
		return login_state;
	}
	public void setLogin_state(String login_state) {
		this.login_state = login_state;
	}
	public String getLogin_time() {
		return login_time;
	}
}
