/*
 * Generates a fresh key set for one client: a 16-character AES key and IV, four 512-bit RSA key
 * pairs stored as Base64 text, and a second AES key and IV. makeTokenBean wraps four of the RSA
 * keys with AES, using rearranged forms of the first key and IV. makeTokenBeanToEncrypt then packs
 * those wrapped keys and the first key and IV into two JSON strings, encrypts them with the second
 * key and IV, and stores the results as k1 and k2. recombination produces the character-sorted
 * variants that both steps use.
 */
package top.blog.core.aspect.frog.util;

import com.alibaba.fastjson.JSONObject;

import java.security.KeyPair;
import java.util.Arrays;

import org.apache.tomcat.util.codec.binary.Base64;

import top.blog.core.aspect.frog.Bean.BuilderFrogTokenBean;
import top.blog.core.util.AesUtil;
import top.blog.core.util.RsaUtil;
import top.blog.core.util.RunUtil;

public class FrogTokenUtil {
    public static BuilderFrogTokenBean makeTokenBean() throws Exception {
        BuilderFrogTokenBean bean = new BuilderFrogTokenBean();
        // These 16-character values are the AES key and IV that wrap the RSA material below; they
        // are also kept on the bean so the wrapping can be undone.
        String rsaPrivateKey = RunUtil.randomString(16);
        String rsaPrivateIv = RunUtil.randomString(16);
        //REQUEST 的解密公钥，加密私钥
        bean.setRsaPrivateKey(rsaPrivateKey);
        bean.setRsaPrivateIv(rsaPrivateIv);
        KeyPair requestPair = new RsaUtil().getKeyPair(512);
        bean.setRequestPrivateKey(new String(Base64.encodeBase64(requestPair.getPrivate().getEncoded())));
        bean.setRequestPublicKey(new String(Base64.encodeBase64(requestPair.getPublic().getEncoded())));
        //RESPONSE 的解密公钥，加密私钥
        KeyPair responsePair = new RsaUtil().getKeyPair(512);
        bean.setResponsePrivateKey(new String(Base64.encodeBase64(responsePair.getPrivate().getEncoded())));
        bean.setResponsePublicKey(new String(Base64.encodeBase64(responsePair.getPublic().getEncoded())));
        //REQUEST 的签名校验公钥，签名秘钥
        KeyPair signRequestPair = new RsaUtil().getKeyPair(512);
        bean.setSignRequestPrivateKey(new String(Base64.encodeBase64(signRequestPair.getPrivate().getEncoded())));
        bean.setSignRequestPublicKey(new String(Base64.encodeBase64(signRequestPair.getPublic().getEncoded())));
        //RESPONSE 的签名校验公钥，签名秘钥
        KeyPair signResponsePair = new RsaUtil().getKeyPair(512);
        bean.setSignResponsePrivateKey(new String(Base64.encodeBase64(signResponsePair.getPrivate().getEncoded())));
        bean.setSignResponsePublicKey(new String(Base64.encodeBase64(signResponsePair.getPublic().getEncoded())));
        // Four keys are replaced by their AES ciphertext, each with a different pairing: plain key
        // and IV; both reversed; reversed key with sorted IV; sorted key with reversed IV.
        // Reversing and sorting keep the 16-character length. requestPrivateKey,
        // responsePublicKey, signRequestPublicKey and signResponsePrivateKey stay plain Base64.
        bean.setResponsePrivateKey(AesUtil.encrypt(bean.getResponsePrivateKey(), rsaPrivateKey, rsaPrivateIv));
        bean.setSignRequestPrivateKey(AesUtil.encrypt(bean.getSignRequestPrivateKey(), new StringBuilder(rsaPrivateKey).reverse().toString(), new StringBuilder(rsaPrivateIv).reverse().toString()));
        bean.setRequestPublicKey(AesUtil.encrypt(bean.getRequestPublicKey(), new StringBuilder(rsaPrivateKey).reverse().toString(), recombination(rsaPrivateIv)));
        bean.setSignResponsePublicKey(AesUtil.encrypt(bean.getSignResponsePublicKey(), recombination(rsaPrivateKey), new StringBuilder(rsaPrivateIv).reverse().toString()));
        //和他们这次通信的加解密秘钥
        String aesKey = RunUtil.randomString(8);
        String aesIv = RunUtil.randomString(16);
        bean.setAesKey(aesKey);
        bean.setAesIv(aesIv);
        return bean;
    }

    public static BuilderFrogTokenBean makeTokenBeanToEncrypt() throws Exception {
        // k1 carries the outer AES key and IV needed to unwrap the other values, plus the wrapped
        // requestPublicKey; k2 carries the remaining three wrapped keys.
        BuilderFrogTokenBean frog = makeTokenBean();
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("rsaPrivateKey", frog.getRsaPrivateKey());
        jsonObject1.put("rsaPrivateIv", frog.getRsaPrivateIv());
        jsonObject1.put("requestPublicKey", frog.getRequestPublicKey());

        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("responsePrivateKey", frog.getResponsePrivateKey());
        jsonObject2.put("signRequestPrivateKey", frog.getSignRequestPrivateKey());
        jsonObject2.put("signResponsePublicKey", frog.getSignResponsePublicKey());

        String aesKey = frog.getAesKey();
        String aesIv = frog.getAesIv();
        // The key aesKey+aesKey is 16 characters, for example "abcdefgh" becomes
        // "abcdefghabcdefgh", and aesIv serves as the IV.
        String encrypt1 = AesUtil.encrypt(jsonObject1.toJSONString(), aesKey + aesKey, aesIv);
        frog.setK1(encrypt1);
        AesUtil.decrypt(encrypt1, aesKey + aesKey, aesIv);

        // Roles swap for k2: the 16-character aesIv is the key, and the IV is aesKey followed by
        // its sorted form, for example "hgfedcba" gives "hgfedcbaabcdefgh".
        String encrypt2 = AesUtil.encrypt(jsonObject2.toJSONString(), aesIv, aesKey + recombination(aesKey));
        frog.setK2(encrypt2);
        AesUtil.decrypt(encrypt2, aesIv, aesKey + recombination(aesKey));

        return frog;
    }

    private static String recombination(String key) {
        // split("") yields one single-character string per char, and sorting in string order puts
        // them in char order, so "dbca" becomes "abcd" and the length is unchanged.
        String[] split = key.split("");
        Arrays.sort(split);
        StringBuilder builder = new StringBuilder();
        for (String s : split) {
            builder.append(s);
        }
        return builder.toString();
    }
}
