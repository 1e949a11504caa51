/*
 * Hashes a string with the platform's SHA-256 digest and renders the 32 digest bytes as two
 * uppercase hex digits each.
 */
package com.zalravan.fourskillbefly.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256 {

	/**
	 * 비밀번호 암호화: UTF-8 바이트의 SHA-256을 대문자 16진수 64자로 돌려준다.
	 */
	public static String encryptBySHA256(String plain) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02X formats a signed byte by its unsigned value, so -1 becomes FF and 10
				// becomes 0A, keeping every pair two characters.
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			DebugSet.e("SHA256", e.toString());
			return "";
		}
	}
}
