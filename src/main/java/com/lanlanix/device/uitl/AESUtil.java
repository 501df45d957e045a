/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying ciphertext as
 * unwrapped Base64 text. encrypt turns the UTF-8 bytes of the input into ciphertext and then
 * Base64-encodes it, and decrypt undoes these steps in reverse order. Both build their key through
 * getSecretKey. Both catch any exception, print it and return null, so callers must check for
 * null.
 */
package com.lanlanix.device.uitl;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AESUtil {
	public static final AESUtil INSTANCE = new AESUtil();
	public static final String ALGORITHM = "AES";
	public static final int SECRET_KEY_LENGTH = 16;
	public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
	public static final String PADDING_CHAR = "0";
	// AES加密类型
	public static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private AESUtil() {
	}

	/**
	 * AES加密
	 * @param data 数据
	 * @param secretKey 秘钥
	 * @return 加密后的数据（原始数据通过AES加密后，再进行base64编码）
	 */
	public final String encrypt(String data, String secretKey) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			//通过密钥初始化cipher
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(secretKey));
			//通过cipher加密数据
			byte[] result = cipher.doFinal(data.getBytes(CHARSET_UTF8));
			return base64Encode(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * AES解密
	 * @param base64Data base64后的数据
	 * @param secretKey 秘钥
	 * @return 解密后的数据
	 */
	public final String decrypt(String base64Data, String secretKey) {
		try {
			// Decoding comes first because the input is the Base64 form that encrypt produces;
			// malformed Base64 lands in the catch and yields null.
			byte[] encrypted = base64Decode(base64Data);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getSecretKey(secretKey));
			byte[] result = cipher.doFinal(encrypted);
			return new String(result, CHARSET_UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取密钥，长度不足SECRET_KEY_LENGTH时在末尾补PADDING_CHAR
	 * @param secretKey 自定义密钥
	 * @return 密钥
	 */
	public final SecretKeySpec getSecretKey(String secretKey) {
		String tmpKey = secretKey;
		// Short keys are right-padded with '0' characters; for example, "abc" becomes "abc"
		// followed by thirteen zeros, which is 16 characters.
		if (secretKey.length() < SECRET_KEY_LENGTH) {
			StringBuilder builder = new StringBuilder();
			builder.append(secretKey);
			int count = SECRET_KEY_LENGTH - secretKey.length();
			for (int i = 0; i < count; i++) {
				builder.append(PADDING_CHAR);
			}
			tmpKey = builder.toString();
		}
		byte[] keyBytes = tmpKey.getBytes(CHARSET_UTF8);
		// After padding, the key is at least 16 bytes, so any length other than 16, 24 or 32 is
		// truncated to its first 16 bytes; a 20-byte key keeps only bytes 0 to 15.
		if (keyBytes.length != SECRET_KEY_LENGTH && keyBytes.length != 24 && keyBytes.length != 32) {
			keyBytes = Arrays.copyOf(keyBytes, SECRET_KEY_LENGTH);
		}
		return new SecretKeySpec(keyBytes, ALGORITHM);
	}

	public final byte[] base64Decode(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}

	public final String base64Encode(byte[] b) {
		// NO_WRAP 表示连续
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	public final int getSECRET_KEY_LENGTH() {
		return SECRET_KEY_LENGTH;
	}
}
