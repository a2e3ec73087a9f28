/*
 * Reply to an SMS verification-code request. It adds result, message and phone to the inherited
 * state and board, and its result "OK" is separate from the state that isOK checks.
 */
package com.ixsara.bean;

/**
 * 短信验证码应答
 */
public class SmsVerityCodeBean extends ResponseAtom {

	/*** 结果，"OK"为成功 */
	private String result;
	/*** 结果说明 */
	private String resultmsg;
	/*** 手机号码 */
	private String phone;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultmsg() {
		return resultmsg;
	}

	public void setResultmsg(String resultmsg) {
		this.resultmsg = resultmsg;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
