package com.lorletor.core.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 文本编码: the request's "param" value, the reply's "return_msg" and locally stored texts are
 * UTF-8 text in Base64 (no line wraps). The stand-in server uses this same class.
 */
public class TextCodec {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String text) {
		return text == null ? null : Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		return text == null ? null : new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
	}
}
