/*
 * Holds one cached news item mapped by afinal to the table tb_news, with a getter and setter for
 * each column. NewsDB saves and reads these rows. Its queries filter on menu_id and area_id, and
 * it deletes rows by menu_id. Only id carries @Id, so id is the table key and newsid is an
 * ordinary column.
 */
package com.weltetia.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="tb_news")
public class NewsData{
	public NewsData (){
	}
	@Id(column = "id")
	private long id;
	private int cid;
	private String title;
	private String icon;
	private String create_time;
	private String lastreply_time;
	private String news_url;
	private String comfrom;
	private int is_delete;
	/**
	 * NewsDB.getAllByMenuId filters on this area_id column, not on areaid below, even though its
	 * parameter is named areaid.
	 */
	private int area_id;
	/**
	 * menu_id is stored as text, which is why NewsDB quotes it and doubles single quotes in its
	 * where clauses.
	 */
	private String menu_id;
	private int create_userid;
	private long newsid;
	private int areaid;
	private int reply_num;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getIs_delete() {
		return is_delete;
	}
	public void setIs_delete(int is_delete) {
		this.is_delete = is_delete;
	}
	public int getArea_id() {
		return area_id;
	}
	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}
	public int getCreate_userid() {
		return create_userid;
	}
	public void setCreate_userid(int create_userid) {
		this.create_userid = create_userid;
	}
	public String getNews_url() {
		return news_url;
	}
	public void setNews_url(String news_url) {
		this.news_url = news_url;
	}
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public long getNewsid() {
		return newsid;
	}
	public void setNewsid(long newsid) {
		this.newsid = newsid;
	}
	public String getComfrom() {
		return comfrom;
	}
	public void setComfrom(String comfrom) {
		this.comfrom = comfrom;
	}
	public String getMenu_id() {
		return menu_id;
	}
	public void setMenu_id(String menu_id) {
		this.menu_id = menu_id;
	}
	public int getReply_num() {
		return reply_num;
	}
	public void setReply_num(int reply_num) {
		this.reply_num = reply_num;
	}
	public String getLastreply_time() {
		return lastreply_time;
	}
	public void setLastreply_time(String lastreply_time) {
		this.lastreply_time = lastreply_time;
	}
	public int getAreaid() {
		return areaid;
	}
	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}
}
