/*
 * Reads an SMS verification code reply into a SmsVerityCodeBean, scanning events until the data
 * element closes and sending atom to parseAtom and result, resultmsg and phone to value.
 */
package com.ixsara.protocol;

import com.ixsara.bean.SmsVerityCodeBean;

import java.io.InputStream;

public class UserParser extends BaseParser{

	public static SmsVerityCodeBean parseSMSCode(InputStream is){
		SmsVerityCodeBean bean=new SmsVerityCodeBean();
		XmlV xv = null;
		try {
			xv = new XmlV(is);
		} catch (Exception e) {
		}
		// A failed XmlV construction returns the bean unfilled, while a failure during the scan
		// returns null.
		if(xv!=null){
			try {
				while(true){
					if (xv.getType() == 1 || xv.getType() == 3
							&& xv.getName().equals("data")) {
						break;
					}
					if (xv.getType() != 2) {
						xv.next();
						continue;
					}
					if (xv.getName().equals("atom")) {
						parseAtom(xv, bean);
					}
					else if (xv.getName().equals("result")) {
						bean.setResult(value(xv));
					}
					else if (xv.getName().equals("resultmsg")) {
						bean.setResultmsg(value(xv));
					}
					else if (xv.getName().equals("phone")) {
						bean.setPhone(value(xv));
					}
					xv.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				bean = null;
			}
		}
		return bean;
	}
	
	
}
