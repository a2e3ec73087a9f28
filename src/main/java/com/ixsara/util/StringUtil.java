/*
 * Decodes a byte payload whose first byte says whether the rest is zlib-compressed into a UTF-8
 * string, and offers small independent text helpers: suffix extraction, size formatting and XML
 * entity escaping. Jzip reads the header byte and either inflates the remainder through unZlib or
 * copies it past the header before decoding. The methods are static and share no state.
 */
package com.ixsara.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class StringUtil {
    /**
     * Header values expected in the first byte by Jzip; any other first byte makes Jzip return
     * null.
     */
    public static final byte HEADER_NORMAL = 0;
    public static final byte HEADER_COMPRESSED = 1;

    /**
     * Needs a non-empty array, since bytes[0] is read first; an empty array throws
     * ArrayIndexOutOfBoundsException. Returns null when the header is unknown or decoding throws.
     */
    public static String Jzip(byte[] bytes) {
        Log.e("StringUtils", "Jzip");
        // 首字节标识数据是否经过压缩，解码统一使用UTF-8
        if (bytes[0] == HEADER_COMPRESSED) {
            Log.e("StringUtils", "HEADER_COMPRESSED");
            // Inflates everything after the header byte; unZlib gives null on malformed data and
            // an empty array when nothing was produced.
            byte[] unZlibBytes = unZlib(bytes, 1, bytes.length - 1);
            if (unZlibBytes != null && unZlibBytes.length > 0) {
                Log.e("StringUtils", "unGlibBytes.length:" + unZlibBytes.length);
                try {
                    return new String(unZlibBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("StringUtils", "unGlibBytes == null:" + (unZlibBytes==null));
                // When inflation gives nothing, the whole array, header byte included, is decoded
                // as UTF-8.
                try {
                    return new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if (bytes[0] == HEADER_NORMAL) {
            // Drops the header byte; a one-byte array decodes to an empty string.
            byte[] result = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, result, 0, result.length);
            try {
                return new String(result, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Inflates length bytes starting at offset, collecting output in 1024-byte chunks. Returns
     * null on a DataFormatException; otherwise returns whatever was produced, which may be empty.
     */
    public static byte[] unZlib(byte[] bytes, int offset, int length) {
        Inflater decompresser = new Inflater();
        decompresser.setInput(bytes, offset, length);
        ByteArrayOutputStream baos = null;
        byte[] reBytes = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int resultLength = 0;
            // inflate returns 0 at the end of the stream and also when input runs out or a preset
            // dictionary is needed, so a truncated stream yields its partial output rather than
            // null.
            while ((resultLength = (decompresser.inflate(buff))) > 0) {
                baos.write(buff, 0, resultLength);
            }
            reBytes = baos.toByteArray();

        } catch (DataFormatException e) {
            e.printStackTrace();
        } finally {
            try {
                // end() releases the Inflater's native memory on both the success and the failure
                // path.
                decompresser.end();
            } catch (Exception e) {
            }
            try {
                baos.close();
            } catch (Exception e) {
            }
        }
        return reBytes;
    }

    /**
     * 截取后缀字符串
     */
    public static String getExtString(String str) {
        // Keeps the text from the last dot on, dot included, so "a.tar.gz" gives ".gz". With no
        // dot, lastIndexOf is -1 and substring throws StringIndexOutOfBoundsException.
        return str.substring(str.lastIndexOf("."));
    }

    /**
     * 转换尺寸
     */
    public static String resultBitTranslate(float value) {
        // Values within 0.00001 of zero give "0KB". Above 1048576 the value is divided by 1048576
        // and gets "MB"; above 1024 it is divided by 1024 and gets "KB", e.g. 1536 gives "1.5KB".
        // The comparisons are strict, so exactly 1024 falls through and gives "1024.0bit".
        String result = "0";
        if (value > -0.00001 && value < 0.00001) {
            result += "KB";
        } else {
            int boundMillionTranslate = 1024 * 1024;
            int boundKilometerTranslate = 1024;
            float valueTranslate;
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            // The default-locale format may also add grouping, and its decimal separator depends
            // on the locale.
            df.setMaximumFractionDigits(2);
            if (value > boundMillionTranslate) {
                valueTranslate = value / boundMillionTranslate;
                result = df.format(valueTranslate) + "MB";
            } else if (value > boundKilometerTranslate) {
                valueTranslate = value / boundKilometerTranslate;
                result = df.format(valueTranslate) + "KB";
            } else {
                // Small and negative values are printed as raw floats, e.g. 512 gives "512.0bit".
                result = value + "bit";
            }
        }
        return result;
    }

    /**
     * 将字符串转义为XML实体形式
     */
    public static String encode(String str) {
        // Escapes the five XML specials. Chars 0x80 to 0xFF become padded refs, e.g. 0xE9 gives
        // "&#x00e9;". Higher chars are unpadded, e.g. 0x4E2D gives "&#x4e2d;". ASCII passes
        // unchanged.
        char utfBytes[] = str.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < utfBytes.length; i++) {

            if (utfBytes[i] == '&') {
                buffer.append("&amp;");
            } else if (utfBytes[i] == '<') {
                buffer.append("&lt;");
            } else if (utfBytes[i] == '>') {
                buffer.append("&gt;");
            } else if (utfBytes[i] == '"') {
                buffer.append("&quot;");
            } else if (utfBytes[i] == '\'') {
                buffer.append("&apos;");
            } else {
                String hexB = Integer.toHexString(utfBytes[i]);
                // Characters up to 0x0F give a single hex digit and 0x10 to 0x7F give two digits
                // without passing the 0x7F test, so both reach the raw append below.
                if (hexB.length() == 2 && utfBytes[i] > 0x7F) {
                    buffer.append("&#x").append("00").append(hexB).append(";");
                } else {
                    if (hexB.length() > 2) {
                        // Each UTF-16 char is handled on its own, so a character outside the BMP
                        // becomes two refs, one per surrogate half.
                        buffer.append("&#x").append(hexB).append(";");
                    } else
                        buffer.append(utfBytes[i]);
                }
            }
        }
        // Empty input returns a single space, never an empty string.
        if (buffer.length() == 0) {
            buffer.append(" ");
        }
        return buffer.toString();
    }

}
