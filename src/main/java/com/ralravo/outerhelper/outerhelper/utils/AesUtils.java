package com.ralravo.outerhelper.outerhelper.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    /** AES是加密方式 CBC是工作模式 PKCS7Padding是填充模式 */
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    public static String DEFAULT_KEY = "KEY_PLACEHOLDER_";
    public static String DEFAULT_IV = "IV_PLACEHOLDER__";

    /**
     * 根据输入的字符串获得IV
     *
     * @param iv
     *            向量
     * @return IV
     */
    private static IvParameterSpec buildIv(String iv) {
        if (iv == null) {
            iv = "";
        }
        StringBuffer ivSB = new StringBuffer(16);
        ivSB.append(iv);
        while (ivSB.length() < 16) {
            ivSB.append(" "); // 用空格把IV补位到16位
        }
        iv = ivSB.substring(0, 16);

        byte[] data = null;

        try {
            data = iv.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new IvParameterSpec(data);
    }

    /**
     * 根据输入的密钥获得密钥. 只取前16位
     *
     * @param key
     *            密钥.
     */
    private static SecretKeySpec buildKey(String key) {
        if (key == null) {
            key = "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(key);
        while (sb.length() < 16) {
            sb.append(" "); // 用空格把密钥补位到16位
        }
        key = sb.substring(0, 16);
        byte[] raw = null;

        try {
            raw = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(raw, "AES");
    }

    /**
     * 对密文进行解密.
     *
     * @param data
     *            要解密的字符数据
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return 明文数据
     */
    public static byte[] decryptBase64ToBytes(String data, String key,
                                              String iv) {
        byte[] encryptedData = null;
        try {
            encryptedData = Base64.decode(data, Base64.DEFAULT);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return decrypt(encryptedData, key, iv);
    }

    /**
     * 对密文进行解密.
     *
     * @param data
     *            要解密的字符数据
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return 明文数据
     */
    public static String decryptBase64ToString(String data, String key,
                                               String iv) {
        byte[] encryptedData;
        encryptedData = Base64.decode(data, Base64.DEFAULT);
        return decryptToString(encryptedData, key, iv);
    }

    /**
     * 对密文进行解密.
     *
     * @param encryptedData
     *            要解密的字节数据
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return 明文数据
     */
    public static byte[] decrypt(final byte[] encryptedData, String key,
                                 String iv) {
        try {
            SecretKeySpec keyspec = buildKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyspec, buildIv(iv));
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 对密文进行解密.
     *
     * @param encryptedData
     *            要解密的字节数据
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return 明文数据
     */
    public static String decryptToString(final byte[] encryptedData, String key,
                                         String iv) {
        byte[] decodeData = decrypt(encryptedData, key, iv);
        return decodeData == null ? null : new String(decodeData);
    }

    /**
     * 对字符串的UTF-8字节数据进行加密.
     *
     * @param data
     *            要解密的字符串
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return 加密后的数据
     */
    public static byte[] encryptStringToBytes(String data, String key,
                                              String iv) {
        byte[] sourceData = null;
        try {
            sourceData = data.getBytes("UTF-8");
        } catch (Exception e) {

            e.printStackTrace();
        }
        return encrypt(sourceData, key, iv);
    }

    /**
     * 对源字节数据加密并以BASE64编码输出.
     *
     * @param data
     *            要加密的字节数据
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return BASE64编码的密文
     */
    public static String encryptToBase64(byte[] data, String key, String iv) {
        byte[] encryptedData = encrypt(data, key, iv);
        String base64Str = encryptedData == null ? null : new String(Base64.encode(encryptedData,
                Base64.DEFAULT));
        return base64Str;
    }

    /**
     * 对源字节数据加密.
     *
     * @param encryptedData
     *            要加密的字节数据
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return 密文数据
     */
    public static byte[] encrypt(final byte[] encryptedData, String key,
                                 String iv) {
        try {
            SecretKeySpec keyspec = buildKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, buildIv(iv));
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 对源字节数据加密.
     *
     * @param encryptedData
     *            要加密的字节数据
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return 密文数据，每个字节一个字符（ISO-8859-1），getBytes(ISO-8859-1) 可还原
     */
    public static String encryptToString(final byte[] encryptedData, String key,
                                         String iv) {
        byte[] encodeData = encrypt(encryptedData, key, iv);
        return encodeData == null ? null : new String(encodeData, StandardCharsets.ISO_8859_1);
    }

    /**
     * 对源字符串加密并以BASE64编码输出.
     *
     * @param data
     *            要加密的字符串
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return BASE64编码的密文
     */
    public static String encryptStringToBase64(String data, String key, String iv) {
        byte[] encryptedData = null;
        try {
            encryptedData = data.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] encryptedResult = encrypt(encryptedData, key, iv);
        String base64Str = encryptedResult == null ? null : new String(Base64.encode(encryptedResult,
                Base64.DEFAULT));
        return base64Str;
    }

    /**
     * 对采用UTF-8编码的字符进行加密.
     *
     * @param data
     *            要加密的字符串
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return 密文数据
     */
    public static byte[] encryptBytesOfString(String data, String key, String iv) {
        byte[] encryptedData = null;
        try {
            encryptedData = data.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] encodeData = encrypt(encryptedData, key, iv);
        return encodeData;
    }

    /**
     * 对采用UTF-8编码的字符进行加密.
     *
     * @param data
     *            要加密的字符串
     * @param key
     *            操作密钥
     * @param iv
     *            向量
     * @return 密文数据，每个字节一个字符（ISO-8859-1），getBytes(ISO-8859-1) 可还原
     */
    public static String encryptStringToString(String data, String key, String iv) {
        byte[] encryptedData = null;
        try {
            encryptedData = data.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] encryptedResult = encrypt(encryptedData, key, iv);
        String encryptedStr = encryptedResult == null ? null : new String(encryptedResult, StandardCharsets.ISO_8859_1);
        return encryptedStr;
    }
}
