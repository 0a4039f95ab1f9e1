/*
 * Gives MessageDigest's MD5 without a checked exception; CryptoUtil.hash builds hex file names
 * from these bytes.
 */
package com.obvetro.socialgram.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of raw bytes.
 */
public class DigestUtil {

	public static byte[] digest(byte[] input) {
		try {
			return MessageDigest.getInstance("MD5").digest(input);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
