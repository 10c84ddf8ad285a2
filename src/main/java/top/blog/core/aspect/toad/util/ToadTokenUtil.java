/*
 * Generates fresh token material for the request/response encryption scheme: random AES key and IV
 * strings plus four 512-bit RSA key pairs, stored Base64-encoded on a BuilderToadTokenBean.
 * makeTokenBean builds the bean, then replaces four of the eight RSA strings with AES ciphertexts
 * keyed by the random rsaPrivateKey/rsaPrivateIv pair, each wrapped with a different reversed or
 * sorted variant. makeTokenBeanToEncrypt calls it, splits six fields across two JSON objects and
 * stores each group's AES ciphertext in k1 and k2.
 */
package top.blog.core.aspect.toad.util;

import com.alibaba.fastjson.JSONObject;

import java.security.KeyPair;
import java.util.Arrays;

import org.apache.tomcat.util.codec.binary.Base64;

import top.blog.core.aspect.toad.Bean.BuilderToadTokenBean;
import top.blog.core.util.AesUtil;
import top.blog.core.util.RsaUtil;
import top.blog.core.util.RunUtil;

public class ToadTokenUtil {

    /**
     * 生成token
     *
     * @return token实体类
     */
    public static BuilderToadTokenBean makeTokenBean() throws Exception {
        BuilderToadTokenBean bean = new BuilderToadTokenBean();
        // These random strings are the AES key and IV that wrap four of the RSA keys below; they
        // also stay on the bean unencrypted.
        String rsaPrivateKey = RunUtil.randomString(16);
        String rsaPrivateIv = RunUtil.randomString(16);
        bean.setRsaPrivateKey(rsaPrivateKey);
        bean.setRsaPrivateIv(rsaPrivateIv);

        // Each pair is generated separately, so the four pairs share no key material; both halves
        // are stored as Base64 text of their encoded form.
        KeyPair requestPair = new RsaUtil().getKeyPair(512);
        bean.setRequestPrivateKey(new String(Base64.encodeBase64(requestPair.getPrivate().getEncoded())));
        bean.setRequestPublicKey(new String(Base64.encodeBase64(requestPair.getPublic().getEncoded())));

        KeyPair responsePair = new RsaUtil().getKeyPair(512);
        bean.setResponsePrivateKey(new String(Base64.encodeBase64(responsePair.getPrivate().getEncoded())));
        bean.setResponsePublicKey(new String(Base64.encodeBase64(responsePair.getPublic().getEncoded())));

        KeyPair signRequestPair = new RsaUtil().getKeyPair(512);
        bean.setSignRequestPrivateKey(new String(Base64.encodeBase64(signRequestPair.getPrivate().getEncoded())));
        bean.setSignRequestPublicKey(new String(Base64.encodeBase64(signRequestPair.getPublic().getEncoded())));

        KeyPair signResponsePair = new RsaUtil().getKeyPair(512);
        bean.setSignResponsePrivateKey(new String(Base64.encodeBase64(signResponsePair.getPrivate().getEncoded())));
        bean.setSignResponsePublicKey(new String(Base64.encodeBase64(signResponsePair.getPublic().getEncoded())));

        // 此时Token RSA生成完毕，使用AES 进行前端私钥放置

        bean.setResponsePrivateKey(AesUtil.encrypt(bean.getResponsePrivateKey(), rsaPrivateKey, rsaPrivateIv));

        // Each wrapped key uses its own key/IV variant, either reversed or sorted by
        // recombination, so for key "dbca" the reversed form is "acbd" and the sorted form is
        // "abcd".
        bean.setSignRequestPrivateKey(AesUtil.encrypt(bean.getSignRequestPrivateKey(), new StringBuilder(rsaPrivateKey).reverse().toString(), new StringBuilder(rsaPrivateIv).reverse().toString()));

        bean.setRequestPublicKey(AesUtil.encrypt(bean.getRequestPublicKey(), new StringBuilder(rsaPrivateKey).reverse().toString(), recombination(rsaPrivateIv)));

        bean.setSignResponsePublicKey(AesUtil.encrypt(bean.getSignResponsePublicKey(), recombination(rsaPrivateKey), new StringBuilder(rsaPrivateIv).reverse().toString()));

        // aesKey is requested at length 8, half of aesIv's 16; wherever it is used whole as key or
        // IV it is joined to itself or to its sorted copy.
        String aesKey = RunUtil.randomString(8);
        String aesIv = RunUtil.randomString(16);
        bean.setAesKey(aesKey);
        bean.setAesIv(aesIv);

        return bean;

    }

    /**
     * 生成加密token
     *
     * @return 加密后的token实体类
     * @throws Exception
     */
    public static BuilderToadTokenBean makeTokenBeanToEncrypt() throws Exception {
        BuilderToadTokenBean toad = makeTokenBean();
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("rsaPrivateKey", toad.getRsaPrivateKey());
        jsonObject1.put("rsaPrivateIv", toad.getRsaPrivateIv());
        jsonObject1.put("requestPublicKey", toad.getRequestPublicKey());
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("responsePrivateKey", toad.getResponsePrivateKey());
        jsonObject2.put("signRequestPrivateKey", toad.getSignRequestPrivateKey());
        jsonObject2.put("signResponsePublicKey", toad.getSignResponsePublicKey());

        String aesKey = toad.getAesKey();
        String aesIv = toad.getAesIv();

        // Group one uses aesKey twice as the key and aesIv as the IV; group two swaps roles, with
        // aesIv as the key and aesKey plus its sorted copy as the IV.
        String encrypt1 = AesUtil.encrypt(jsonObject1.toJSONString(), aesKey + aesKey, aesIv);
        toad.setK1(encrypt1);

        AesUtil.decrypt(encrypt1, aesKey + aesKey, aesIv);

        String encrypt2 = AesUtil.encrypt(jsonObject2.toJSONString(), aesIv, aesKey + recombination(aesKey));
        toad.setK2(encrypt2);

        AesUtil.decrypt(encrypt2, aesIv, aesKey + recombination(aesKey));

        return toad;
    }

    // 将字符串按字符排序后重新拼接
    private static String recombination(String key) {
        // split("") yields one string per character, sorted in natural String order, so "cab"
        // becomes "abc"; duplicate characters are kept.
        String[] split = key.split("");
        Arrays.sort(split);
        StringBuilder builder = new StringBuilder();
        for (String s1 : split)
            builder.append(s1);
        return builder.toString();
    }

}
