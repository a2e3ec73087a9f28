/*
 * Serializable message record holding an id, text fields, a type, a value, parameters, an icon, a
 * button label, an optional ProductData and a source field. The POP_ and SYS_ constants form five
 * matching pairs of type values, and the MSG_FROM_ values mark where a message came from.
 */
package com.ixsara.bean;

import java.io.Serializable;

public class MessageData implements Serializable {
	/*****************************************
	 * **************************************
	 * 消息类型 action类型
	 ****************************************/
	public static final String POP_TXT = "POP_TXT";
	public static final String POP_RESDETAIL = "POP_RESDETAIL";
	public static final String POP_RESLIST = "POP_RESLIST";
	public static final String POP_LINK = "POP_LINK";
	public static final String POP_OPENAPP = "POP_OPENAPP";
	public static final String SYS_TXT = "SYS_TXT";
	public static final String SYS_RESDETAIL = "SYS_RESDETAIL";
	public static final String SYS_RESLIST = "SYS_RESLIST";
	public static final String SYS_LINK = "SYS_LINK";
	public static final String SYS_OPENAPP = "SYS_OPENAPP";
	public static final String MSG_FROM_LOOP = "loop";
	public static final String MSG_FROM_LOGIN = "login";
	/**
	 * A fixed serialVersionUID keeps earlier serialized messages readable after compatible class
	 * changes, and changing it makes those older streams fail to deserialize.
	 */
	private static final long serialVersionUID = -7764799026279103088L;
	public String id, name, content, type, value, param, icon, buttonName;
	public String statisticparam;
	public ProductData res;
	public String msgFrom;

	@Override
	public String toString() {
		// res is included through its own toString, which ProductData does not override, so it
		// prints as a class name and hash.
		return "MessageData [id=" + id + ", name=" + name + ", content=" + content + ", type=" + type + ", value=" + value + ", param=" + param + ", icon=" + icon + ", buttonName=" + buttonName + ", statisticparam=" + statisticparam + ", res=" + res + ", msgFrom=" + msgFrom + "]";
	}

}
