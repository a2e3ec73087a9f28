/*
 * Holds the atom part of a response: a state string, where only "1" counts as success and null or
 * any other value makes isOK false. It also holds an optional board of type, link and content, set
 * through setters.
 */
package com.ixsara.bean;

/**
 * 应答中的atom数据
 */
public class ResponseAtom {

	/*** 状态，"1"为成功 */
	private String state;
	/*** 公告 */
	private ResponseBoard board;

	public void setState(String state) {
		this.state = state;
	}

	public boolean isOK() {
		return "1".equals(state);
	}

	public void setBoard(ResponseBoard board) {
		this.board = board;
	}

	/**
	 * 公告：类型、链接、内容
	 */
	public static class ResponseBoard {
		private String type;
		private String link;
		private String content;

		public void setType(String type) {
			this.type = type;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
