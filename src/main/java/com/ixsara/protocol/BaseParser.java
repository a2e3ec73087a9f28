/*
 * Shared helpers that read response fields from an XmlV event stream. parseAtom walks events until
 * the atom element closes, storing state and passing a board element to parseBoard, which fills
 * type, link and content through value. Both loops print and swallow exceptions, so the result can
 * be left partly filled.
 */
package com.ixsara.protocol;

import com.ixsara.bean.ResponseAtom;

import java.io.IOException;

public class BaseParser {
	protected static final String tag="parser";
	
	/**
	 * Advances one event and returns its text; an IOException is only printed, and getText is
	 * still called.
	 */
	protected static String value(XmlV xv) {
		try {
			xv.next();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xv.getText();
	}
	
	protected static void parseAtom(XmlV xv,ResponseAtom response){
		if(response == null)
			return;
		try {
			while (true) {
				// Because && binds tighter than ||, type 1 always stops the loop, while type 3
				// stops it only when the name is atom.
				if (xv.getType() == 1 || xv.getType() == 3&& xv.getName().equals("atom")) {
					break;
				}
				if (xv.getType() != 2) {
					xv.next();
					continue;
				}
				if (xv.getName().equals("state")) {
					xv.next();
					response.setState(xv.getText());
				}else if ("board".equals(xv.getName())) {
					response.setBoard(parseBoard(xv));
				}
				xv.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected static ResponseAtom.ResponseBoard parseBoard(XmlV xv) {
		ResponseAtom.ResponseBoard board = new ResponseAtom.ResponseBoard();
		try {
			while (true) {
				if (xv.getType() == 1 || xv.getType() == 3
						&& xv.getName().equals("board")) {
					break;
				}

				if (xv.getType() != 2) {
					xv.next();
					continue;
				}

				if (xv.getName().equals("type")) {
					board.setType(value(xv));
				} else if (xv.getName().equals("link")) {
					board.setLink(value(xv));
				} else if (xv.getName().equals("content")) {
					board.setContent(value(xv));
				}
				xv.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return board;
	}
}
