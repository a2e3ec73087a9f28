/*
 * Mutable holder for a package's name, key result, MD5 key, key, number, signature and public key
 * strings. Three fields are public, and the other four are reached through plain getters and
 * setters that do no checks.
 */
package com.ixsara.bean;

public class ApkInfoData {
	public String strPackageName;
	public String strKeyResult;
	public String strMD5Key;
	private String strKey;
	private String strNumber;
	private String strSignature;
	private String strPulbicKey;

	public String getStrKey() {
		return strKey;
	}

	public void setStrKey(String strKey) {
		this.strKey = strKey;
	}

	public String getStrNumber() {
		return strNumber;
	}

	public void setStrNumber(String strNumber) {
		this.strNumber = strNumber;
	}

	public String getStrSignature() {
		return strSignature;
	}

	public void setStrSignature(String strSignature) {
		this.strSignature = strSignature;
	}

	public String getStrPulbicKey() {
		return strPulbicKey;
	}

	public void setStrPulbicKey(String strPulbicKey) {
		this.strPulbicKey = strPulbicKey;
	}

}
