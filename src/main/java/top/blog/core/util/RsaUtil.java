/*
 * Stateless RSA helper that takes keys as Base64 text on every call and rebuilds them through
 * KeyFactory, so an instance holds nothing and can be shared. Encryption and signing return
 * Base64, and decryption and verification expect it.
 */
package top.blog.core.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * @Description RSA算法的工具类，公钥为Base64的X.509，私钥为Base64的PKCS#8，密文与签名为Base64
 */
public class RsaUtil {

    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHM = "SHA256withRSA";

    /**
     * 生成密钥对
     *
     * @param keySize 密钥长度
     * @return 密钥对
     */
    public KeyPair getKeyPair(int keySize) throws Exception {
        // keySize sets the modulus length in bits; a 512-bit key gives 64-byte ciphertexts and
        // signatures, which is 88 Base64 characters, the length at which FrogBuildConfig splits
        // request content.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
        generator.initialize(keySize);
        return generator.generateKeyPair();
    }

    //公钥加密
    public String encrypt(String content, String publicKey) throws Exception {
        // "RSA" alone leaves the mode and padding to the provider's default. The UTF-8 bytes of
        // content must fit in one block under that padding, or doFinal throws.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    //私钥解密
    public String decrypt(String content, String privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, toPrivateKey(privateKey));
        byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(content));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    //私钥签名
    public String sign(String content, String privateKey) throws Exception {
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initSign(toPrivateKey(privateKey));
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    //公钥验签
    public boolean verify(String content, String publicKey, String sign) throws Exception {
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initVerify(toPublicKey(publicKey));
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        // A signature that does not match gives false, while a sign or publicKey that is not valid
        // Base64 throws instead.
        return signature.verify(Base64.getDecoder().decode(sign));
    }

    private PublicKey toPublicKey(String publicKey) throws Exception {
        // publicKey must be an X.509 SubjectPublicKeyInfo and privateKey a PKCS#8 structure, each
        // as Base64 without PEM headers or line breaks, since the basic decoder rejects both.
        byte[] encoded = Base64.getDecoder().decode(publicKey);
        return KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(encoded));
    }

    private PrivateKey toPrivateKey(String privateKey) throws Exception {
        byte[] encoded = Base64.getDecoder().decode(privateKey);
        return KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }
}
