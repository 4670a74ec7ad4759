package com.ralterix.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters for the running status service.
 */
public class StringCodec {

	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

	/**
	 * Returns the HMAC-SHA1 of data (UTF-8) under key (UTF-8) as 40 lower-case hex digits, or
	 * null if the digest cannot be computed.
	 */
	public static String hmacSha1Digest(String data, String key) {
		try {
			// Both key and data are UTF-8, so the digest does not depend on the default charset.
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA1_ALGORITHM);
			Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : rawHmac) {
				// "%02x" keeps the leading zero and prints a negative byte unsigned: 10 gives
				// "0a", -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return null;
	}
}
