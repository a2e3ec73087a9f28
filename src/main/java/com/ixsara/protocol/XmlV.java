/*
 * Walks UTF-8 XML one pull event at a time. The constructor records the first event, next advances
 * and caches the new event number, and getName and getText read the parser at that position.
 */
package com.ixsara.protocol;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * XML事件流，对XmlPullParser的简单包装（UTF-8输入）
 * getType() 返回XmlPullParser的事件号：1 文档结束，2 开始标签，3 结束标签，4 文本
 */
public class XmlV {

	private XmlPullParser parser;
	private int type;

	public XmlV(InputStream is) throws XmlPullParserException {
		parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		type = parser.getEventType();
	}

	/** 当前事件号 */
	public int getType() {
		return type;
	}

	/** 当前标签名，非标签事件为null */
	public String getName() {
		return parser.getName();
	}

	/** 当前文本；空元素next()后停在结束标签，文本为""；其他非文本事件为null */
	public String getText() {
		return type == XmlPullParser.END_TAG ? "" : parser.getText();
	}

	/** 前进一个事件，解析错误以IOException抛出 */
	public void next() throws IOException {
		try {
			type = parser.next();
		} catch (XmlPullParserException e) {
			// Only the message is carried over, so callers handle one IOException type for both
			// stream and parse errors.
			throw new IOException(e.getMessage());
		}
	}
}
