/*
 * The test client for the Toad and Frog transports. The constructor unwraps the client half of a
 * generated key set into four RSA keys. seal encrypts and signs a request body, and open verifies
 * a response signature and decrypts its data. The content AES key interleaves the token's key with
 * a per-message random key. Which one comes first depends on whether a base-32 digit of the random
 * key is even. Both seal and open read the keys, so the constructor must have succeeded first.
 */
package top.blog.consumer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import top.blog.core.aspect.frog.Bean.BuilderFrogTokenBean;
import top.blog.core.util.AesUtil;
import top.blog.core.util.RsaUtil;

/**
 * 测试中的客户端：解开密钥集合的客户端一半，按Toad/Frog协议加密请求、校验并解密响应
 */
class TransportClient {
    private final RsaUtil rsa = new RsaUtil();
    private final String aesKey;
    private final String aesIv;
    private final JSONObject keys = new JSONObject();

    TransportClient(BuilderFrogTokenBean token) throws Exception {
        aesKey = token.getAesKey();
        aesIv = token.getAesIv();
        // k1 is decrypted with the AES key doubled. k2 swaps roles, using the IV as key and aesKey
        // followed by its sorted characters as the IV.
        JSONObject k1 = JSON.parseObject(AesUtil.decrypt(token.getK1(), aesKey + aesKey, aesIv));
        JSONObject k2 = JSON.parseObject(AesUtil.decrypt(token.getK2(), aesIv, aesKey + sorted(aesKey)));
        String key = k1.getString("rsaPrivateKey");
        String iv = k1.getString("rsaPrivateIv");
        // Each inner key is decrypted with a different mix of the RSA private key and IV: plain,
        // reversed or sorted. The server must apply the same mix.
        String reversedKey = new StringBuilder(key).reverse().toString();
        String reversedIv = new StringBuilder(iv).reverse().toString();
        keys.put("requestPublicKey", AesUtil.decrypt(k1.getString("requestPublicKey"), reversedKey, sorted(iv)));
        keys.put("responsePrivateKey", AesUtil.decrypt(k2.getString("responsePrivateKey"), key, iv));
        keys.put("signRequestPrivateKey", AesUtil.decrypt(k2.getString("signRequestPrivateKey"), reversedKey, reversedIv));
        keys.put("signResponsePublicKey", AesUtil.decrypt(k2.getString("signResponsePublicKey"), sorted(key), reversedIv));
    }

    /** 加密请求体：prefix为toad或frog */
    JSONObject seal(String prefix, String clientKey, int version, Object body) throws Exception {
        // Parses the first character of clientKey in base 32. For "k7a3b9c2", 'k' is 20, which is
        // even, so clientKey's characters lead; for "7k3a9b2c", 7 is odd, so aesKey leads.
        boolean even = Integer.parseInt(clientKey.substring(0, 1), 32) % 2 == 0;
        String key = even ? mix(clientKey, aesKey) : mix(aesKey, clientKey);
        String cipher = AesUtil.encrypt(JSON.toJSONString(body), key, aesIv);
        JSONObject sealed = new JSONObject();
        sealed.put(prefix + "Key", clientKey);
        sealed.put(prefix + "Version", version);
        // The signature covers key, version and the whole cipher, joined as key:version;cipher.
        sealed.put(prefix + "Sign", rsa.sign(clientKey + ":" + version + ";" + cipher, keys.getString("signRequestPrivateKey")));
        // Only the first 45 characters go through RSA, or the whole cipher if it is shorter; the
        // rest is appended unchanged.
        int split = Math.min(45, cipher.length());
        sealed.put(prefix + "Content", rsa.encrypt(cipher.substring(0, split), keys.getString("requestPublicKey")) + cipher.substring(split));
        return sealed;
    }

    /** 校验响应签名并解密响应数据 */
    JSONObject open(String prefix, JSONObject data) throws Exception {
        String random = data.getString(prefix + "Key");
        String content = data.getString(prefix + "Content");
        // The first 88 characters are RSA-decrypted and the remainder is appended unchanged. The
        // signed text puts version before the key, the reverse of the request.
        String cipher = rsa.decrypt(content.substring(0, 88), keys.getString("responsePrivateKey")) + content.substring(88);
        String signed = data.getInteger(prefix + "Version") + ":" + random + ":" + cipher;
        assertTrue(rsa.verify(signed, keys.getString("signResponsePublicKey"), data.getString(prefix + "Sign")));
        // Here parity comes from the random key's characters from index 6 onward. An even value
        // puts aesKey first, the opposite of seal's branch.
        boolean even = Integer.parseInt(random.substring(6), 32) % 2 == 0;
        return JSON.parseObject(AesUtil.decrypt(cipher, even ? mix(aesKey, random) : mix(random, aesKey), aesIv));
    }

    /**
     * Interleaves one character from each string, once per character of first. second must be at
     * least that long, or charAt throws.
     */
    private static String mix(String first, String second) {
        StringBuilder mixed = new StringBuilder();
        for (int i = 0; i < first.length(); i++) {
            mixed.append(first.charAt(i)).append(second.charAt(i));
        }
        return mixed.toString();
    }

    private static String sorted(String text) {
        char[] chars = text.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
