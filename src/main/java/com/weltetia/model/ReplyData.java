/*
 * One reply to a news item as filled by WlUtil.parseReply: the writer's alias, the creation time
 * kept as the server's text, and the reply text.
 */
package com.weltetia.model;

public class ReplyData {
	private String createuseralias;
	private String createtime;
	private String content;

	public String getCreateuseralias() {
		return createuseralias;
	}
	public void setCreateuseralias(String createuseralias) {
		this.createuseralias = createuseralias;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
