/*
 * Decrypts Base64 AES text with a key derived from a passphrase.
 */
package com.bratenor.zhuiju.commonutil;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The box sends its Wi-Fi password AES encrypted (key: MD5 of the key string), Base64 encoded.
 */
public class SecurityUtil {

	public static String decrypt(String data, String key) {
		try {
			// MD5 always gives 16 bytes, so the cipher key is AES-128 whatever the length of the
			// key string.
			byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
