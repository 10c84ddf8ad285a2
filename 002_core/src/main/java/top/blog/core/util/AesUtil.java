package top.blog.core.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import top.blog.core.properties.BuilderCoreProperties;

/**
 * @Description AES加密工具类
 */
public class AesUtil {

    private static final String IV_PARAMETER = BuilderCoreProperties.getInstance().getConfig().getAes().getIvParameter();
    private static final String DEFAULT_KEY = BuilderCoreProperties.getInstance().getConfig().getAes().getDefaultKey();

    /**
     * 加密
     *
     * @param content 需要加密的内容
     * @return
     */
    public static String encrypt(String content) throws Exception {
        return encrypt(content, DEFAULT_KEY);
    }

    /**
     * 加密
     *
     * @param content    需要加密的内容
     * @param encryptKey 加密key
     * @return
     */
    public static String encrypt(String content, String encryptKey) throws Exception {
        return encrypt(content, encryptKey, IV_PARAMETER);
    }

    /**
     * 加密
     *
     * @param content     需要加密的内容
     * @param encryptKey  加密key
     * @param ivParameter 向量
     * @return
     */
    public static String encrypt(String content, String encryptKey, String ivParameter) throws Exception {
        if (content == null) {
            throw new NullPointerException("解密参数为空");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] raw = encryptKey.getBytes();
        SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec vector = new IvParameterSpec(ivParameter.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, vector);
        byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
        return new String(Base64.getEncoder().encode(encrypted), "UTF-8");
    }

    /**
     * 解密
     *
     * @param content    密文
     * @param decryptKey 解密key
     * @return
     */
    public static String decrypt(String content, String decryptKey) throws Exception {
        return decrypt(content, decryptKey, IV_PARAMETER);
    }

    /**
     * 解密
     *
     * @param content     密文
     * @param decryptKey  解密key
     * @param ivParameter 向量
     * @return
     */
    public static String decrypt(String content, String decryptKey, String ivParameter) throws Exception {
        if (content == null) {
            throw new NullPointerException("解密参数为空");
        }
        byte[] raw = decryptKey.getBytes("ASCII");
        SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec vector = new IvParameterSpec(ivParameter.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, vector);
        final Base64.Decoder decoder = Base64.getDecoder();
        byte[] decoded = decoder.decode(content);
        byte[] original = cipher.doFinal(decoded);
        String originalString = new String(original, "utf-8");

        return originalString;
    }

    /**
     * 解密
     *
     * @param content 密文
     * @return
     */
    public static String decrypt(String content) throws Exception {
        return decrypt(content, DEFAULT_KEY);
    }
}
