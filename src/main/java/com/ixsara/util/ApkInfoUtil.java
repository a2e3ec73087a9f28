/*
 * Reads the signing certificate of an installed package or of an APK archive through
 * PackageManager, turns it into an X.509 certificate and pulls a public-key string out of the
 * key's text form. getInstallEdSign and getUnInstallSign both fill an ApkInfoData through the
 * private parseSignature. isSameSign and isCompareSign then compare the extracted key strings. The
 * static md5 digest is replaced on each getInstallEdSign call and is shared by all callers. The
 * public parseSignature overload is separate: it appends an app label and its key modulus to a
 * text file.
 */
package com.ixsara.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.ixsara.bean.ApkInfoData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 
 * 读取安装包信息
 *
 */
public class ApkInfoUtil {
	/** MD5值 */
	static MessageDigest md5;

	/**
	 * 从包中读取签名
	 * 
	 * @param context
	 * @return ApkInfoData 包信息对象
	 */
	public static ApkInfoData getInstallEdSign(Context context,
			String strPackageName) {
		PackageInfo packageInfo;
		// Stays null when the package has no signatures or any step throws, so callers must handle
		// a null result.
		ApkInfoData appInfo = null;
		try {
			/**
			 * 通过包管理器获得指定包名包含签名的包信息
			 **/
			packageInfo = context.getPackageManager().getPackageInfo(strPackageName, PackageManager.GET_SIGNATURES);
			/******* 通过返回的包信息获得签名数组 *******/
			Signature[] signatures = packageInfo.signatures;
			if (signatures != null && signatures.length > 0) {
				appInfo = new ApkInfoData();
				/************** 得到应用签名 **************/
				parseSignature(signatures[0].toByteArray(), appInfo);
				// parseSignature sets the key to null when the certificate cannot be parsed, and
				// in that case no MD5 is computed.
				if (appInfo.getStrPulbicKey() != null) {
					try {
						md5 = MessageDigest.getInstance("MD5");
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					String md5data = appInfo.getStrPulbicKey();
					md5.update(md5data.getBytes());
					// strMD5Key is the uppercase hex MD5 of the public-key string's bytes in the
					// platform default charset, not of the certificate itself.
					appInfo.strMD5Key = byte2hex(md5.digest());
				}
			}
		} catch (Exception e) {
			appInfo = null;
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * 解析签名
	 * 
	 * @param signature
	 *            签名
	 * @param appInfo
	 *            包信息对象
	 */
	private static void parseSignature(byte[] signature, ApkInfoData appInfo) {
		try {
			appInfo.setStrSignature(String.valueOf(signature));
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			// The key's toString text is parsed below, so the result depends on how the security
			// provider formats that text.
			String pubKey = cert.getPublicKey().toString();
			String signNumber = cert.getSerialNumber().toString();
			System.out.println("pubKey" + pubKey);
			System.out.println("signNumber" + signNumber);
			appInfo.setStrKey(pubKey);
			appInfo.setStrNumber(signNumber);
			// Takes the text between the first "modulus" and the next "public" in the key
			// description. When "modulus" is absent, index 1 does not exist, and the catch below
			// sets the key to null.
			appInfo.setStrPulbicKey(pubKey.split("modulus")[1].split("public")[0].trim()
					.replace("[^\\w]*", "").trim());
			// The regex removes every character that is not a letter, digit or underscore, leaving
			// a continuous string that the compare methods can match.
			appInfo.setStrPulbicKey(appInfo.getStrPulbicKey().replaceAll("[^\\w]*", ""));
			System.out.println(appInfo.getStrPulbicKey());
		} catch (CertificateException e) {
			e.printStackTrace();
			appInfo.setStrPulbicKey(null);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			appInfo.setStrPulbicKey(null);
		}
	}

	/**
	 * 从安装包读取签名
	 * 
	 * @param context
	 * @return ApkInfoData 包信息对象
	 */
	public static ApkInfoData getUnInstallSign(Context context,
			String strNewfilepath) {
		// Null is returned when the archive cannot be parsed or has no signatures. Unlike
		// getInstallEdSign, no MD5 is set here.
		ApkInfoData appInfo = null;

		// getPackageArchiveInfo reads a package file that need not be installed, so the path must
		// point to a readable APK.
		PackageInfo newInfo = context.getPackageManager()
				.getPackageArchiveInfo(strNewfilepath,
						PackageManager.GET_SIGNATURES);

		if (newInfo != null) {
			if (newInfo.signatures != null && newInfo.signatures.length > 0) {
				appInfo = new ApkInfoData();
				/************** 得到应用签名 **************/
				parseSignature(newInfo.signatures[0].toByteArray(), appInfo);
			}
		}
		return appInfo;
	}

	/**
	 * 判断是不是同一签名
	 * 
	 * @param ctx Context上下文
	 * @param strfilePath 文件存储路径
	 * @param packageName 包名
	 **/
	public static boolean isSameSign(Context ctx, String strfilePath,
			String packageName) {
		boolean issame = false;
		ApkInfoData installedInfo = getInstallEdSign(ctx, packageName);
		ApkInfoData archiveInfo = getUnInstallSign(ctx, strfilePath);
		// The result is false unless both sides were read and the installed key was extracted. A
		// null archive key is handled by equals returning false.
		if (installedInfo != null && archiveInfo != null && installedInfo.getStrPulbicKey() != null) {
			if (installedInfo.getStrPulbicKey().equals(archiveInfo.getStrPulbicKey())) {
				issame = true;
			} else {
				issame = false;
			}
		}
		return issame;
	}

	/**
	 * 比较两个签名是否相等
	 * 
	 * @param context Context上下文
	 * @param strSign 文件签名
	 * @param strPackageName 包名
	 **/
	public static boolean isCompareSign(Context context, String strSign,
			String strPackageName) {
		boolean issame = false;
		ApkInfoData installedInfo = getInstallEdSign(context, strPackageName);
		// strSign must not be null whenever the installed key is found. Both sides are trimmed so
		// that surrounding whitespace does not affect the match.
		if (installedInfo != null && installedInfo.getStrPulbicKey() != null
				&& (installedInfo.getStrPulbicKey().trim().equals(strSign.trim()))) {
			issame = true;
		} else {
			issame = false;
		}
		return issame;
	}

	/**
	 * 解析签名，并将公钥追加写入文件
	 */
	public static void parseSignature(Context context,
			PackageInfo packageInfo, File apkFile) {
		// Unlike the private overload, this writes the result to a file and fills no ApkInfoData.
		Signature[] signatures = packageInfo.signatures;
		/************** 得到应用签名 **************/
		if (signatures != null && signatures[0] != null) {
			byte[] signature = signatures[0].toByteArray();
			try {
				// Builds the decimal values of the signed bytes, used only for the log output.
				StringBuilder builder = new StringBuilder();
				for (byte b : signature) {
					builder.append(b);
				}
				/************** 转化成证书对象 **************/
				CertificateFactory certFactory = CertificateFactory
						.getInstance("X.509");
				System.out.println("signatur" + signature.length);

				X509Certificate cert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(signature));
				String pubKey = cert.getPublicKey().toString();
				String signNumber = cert.getSerialNumber().toString();
				System.out.println("pubKey====" + pubKey);
				System.out.println("signNumber====" + signNumber);
				System.out.println("-------------------------------------------------------");
				System.out.println("signature====" + builder.toString());
				System.out.println("-------------------------------------------------------");
				// The modulus runs from just after "modulus: " (9 characters) to the first newline
				// after it in the key text.
				System.out.println("pulbickey====" + pubKey.substring(pubKey.indexOf("modulus: ") + 9,
						pubKey.indexOf("\n", pubKey.indexOf("modulus:"))));

				FileWriter fw = null;
				try {
					// Opens the writer in append mode, so every call adds one line ("\n" + label +
					// "pulbickey====" + modulus) to the end of apkFile.
					fw = new FileWriter(apkFile, true);
					fw.write("\n"
							+ packageInfo.applicationInfo.loadLabel(
									context.getPackageManager()).toString()
							+ "pulbickey====" + pubKey.substring(pubKey.indexOf("modulus: ") + 9,
							pubKey.indexOf("\n", pubKey.indexOf("modulus:"))));
					fw.flush();
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
					try {
						if (fw != null) fw.close();
					} catch (IOException e1) {
					}
				}
			} catch (CertificateException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 字节转16进制
	 * @param b
	 * @return
	 */
	private static String byte2hex(byte[] b) { // 二进制转字符串
		StringBuffer sb = new StringBuffer();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF gives the byte's unsigned value, so -1 becomes 255, which is "ff".
			stmp = Integer.toHexString(b[n] & 0xFF);
			// Values below 16 get a leading zero so every byte is two characters: 0x0A gives "a"
			// and then "0a", which is uppercased to "0A" on return.
			sb.append((stmp.length() == 1) ? ("0" + stmp) : stmp);
		}
		return sb.toString().toUpperCase();
	}

}
