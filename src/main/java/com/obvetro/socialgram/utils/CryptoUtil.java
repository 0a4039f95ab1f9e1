package com.obvetro.socialgram.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * encrypt is the one password encoding: login, register, reset, change and the safety check all
 * send or compare its result with CR/LF removed. hash names cache files.
 */
public class CryptoUtil {

	/**
	 * Base64 (with the line breaks of Base64.DEFAULT) of the SHA-256 digest of the UTF-8 text.
	 */
	public static String encrypt(String plain) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(digest, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lower-case hex of the MD5 digest of the UTF-8 text, safe as a file name.
	 */
	public static String hash(String text) {
		byte[] digest = DigestUtil.digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
