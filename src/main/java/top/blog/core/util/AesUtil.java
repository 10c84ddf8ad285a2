/*
 * AES-CBC with PKCS5 padding over UTF-8 text, producing and reading Base64; the shorter overloads
 * fill in the default key and IV from blog.builder.core.config.aes. Those two values are read
 * once, when the class first loads. BuilderCoreProperties must therefore already be initialized,
 * or getInstance() returns null and class loading fails.
 */
package top.blog.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import top.blog.core.properties.BuilderCoreProperties;

/**
 * @Description AES算法的工具类
 */
public class AesUtil {

    //偏移量
    private static final String ivParameter = BuilderCoreProperties.getInstance().getConfig().getAes().getIvParameter();
    private static final String defaultKey = BuilderCoreProperties.getInstance().getConfig().getAes().getDefaultKey();


    //加密
    public static String encrypt(String content) throws Exception {
        return encrypt(content, defaultKey);
    }

    public static String encrypt(String content, String key) throws Exception {
        return encrypt(content, key, ivParameter);
    }

    public static String encrypt(String content, String key, String iv) throws Exception {
        if (content == null) {
            throw new NullPointerException("解密参数为空");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must encode to 16, 24 or 32 bytes and the IV to 16 bytes, or init throws an
        // InvalidKeyException or InvalidAlgorithmParameterException.
        byte[] raw = key.getBytes();
        SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
        //使用CBC模式，需要一个向量iv，可增加加密算法的强度
        IvParameterSpec vector = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, vector);
        // Padding always adds 1 to 16 bytes: "abc" becomes one 16-byte block, which is 24 Base64
        // characters, while a 16-byte input grows to 32 bytes, 44 characters.
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.getEncoder().encode(encrypted), StandardCharsets.UTF_8);
    }

    //解密
    public static String decrypt(String content, String key) throws Exception {
        return decrypt(content, key, ivParameter);
    }

    public static String decrypt(String content, String key, String iv) throws Exception {
        if (content == null) {
            throw new NullPointerException("解密参数为空");
        }
        byte[] raw = key.getBytes(StandardCharsets.US_ASCII);
        SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec vector = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, vector);
        // Input that is not Base64 fails in the decoder, and a wrong key usually fails at doFinal
        // with a padding error.
        byte[] encryptedBytes = Base64.getDecoder().decode(content);
        byte[] decrypted = cipher.doFinal(encryptedBytes);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    public static String decrypt(String content) throws Exception {
        return decrypt(content, defaultKey);
    }

}
