package com.obvetro.socialgram.utils.danikula;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for AndroidVideoCache's cache file namer (repackaged here): the MD5 of the URL in hex,
 * plus the URL's file extension when it has a short one. The stand-in video players look for
 * cached videos under the same name.
 */
public class FileNameEncoder {
	public String generate(String url) {
		String path = url.split("[?#]")[0];
		int dot = path.lastIndexOf('.');
		String extension = dot > path.lastIndexOf('/') && path.length() - dot <= 5 ? path.substring(dot) : "";
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
				name.append(String.format("%02x", b));
			}
			return name + extension;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
