/*
 * Default Frog transport: before decodes and verifies an encrypted request body, and
 * afterReturning encrypts and signs the response data, with keys, IV and flags looked up per
 * version through the FrogBuildConfigImpl accessors. On the request side, the first 88 characters
 * of frogContent are RSA-decrypted and rejoined with the rest to form an AES ciphertext. That
 * ciphertext's signature is checked, and it is then AES-decrypted with a key mixed from frogKey
 * and the configured AES key. The response side runs the same steps in reverse with a fresh random
 * frogKey.
 */
package top.blog.core.aspect.frog;

import java.security.SecureRandom;

import com.alibaba.fastjson.JSONObject;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.blog.core.aspect.frog.Bean.FrogBasicBean;
import top.blog.core.aspect.frog.impl.FrogBuildConfigImpl;
import top.blog.core.config.RestCodeType;
import top.blog.core.restfulBody.implement.RestBeanImpl;
import top.blog.core.util.AesUtil;
import top.blog.core.util.RsaUtil;
import top.blog.core.util.field.BeanConversionUtil;

/**
 * @Description: Frog安全传输切面默认实现
 */
public class FrogBuildConfig implements FrogBuildConfigImpl
{
    private final static Logger log = LoggerFactory.getLogger(FrogBuildConfig.class);

    /**
     * RSA单次加密允许的最大字符
     */
    private static final int MAX_LENGTH = 45;

    /**
     * RSA密文（Base64）的长度
     */
    private static final int RSA_LENGTH = 88;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public Object before(JoinPoint joinPoint) throws Exception {
        /*接口方法是否开启请求处理*/
        if (!isEnableRequest(joinPoint)) {
            return null;
        }
        /*请求是否为Frog签名类*/
        if (!isRequestSignFrog(joinPoint)) {
            if (enableBodyNullTips()) {
                log.info("当前接口未设置请求体，注意");
            }
            return null;
        }
        FrogBasicBean bean = getFrogRequestBean(joinPoint);
        if (!isComplete(bean)) {
            if (isEnableAutoCheck()) {
                return null;
            }
            RestCodeType.PARAMETER_EXCEPTION.write("加密接口参数异常");
        }
        int version = bean.getFrogVersion();
        //frogKey首位（32进制）为偶数时frogKey在前
        boolean singular = Integer.parseInt(bean.getFrogKey().substring(0, 1), 32) % 2 == 0;
        String aesKey = singular ? mixKey(bean.getFrogKey(), getAesKey(version)) : mixKey(getAesKey(version), bean.getFrogKey());
        //前88位为RSA密文，其余部分原样拼接
        RsaUtil rsaUtil = getRsaUtil();
        String frogContent = bean.getFrogContent();
        // 88 Base64 characters decode to 64 bytes, the ciphertext size of a 512-bit RSA key; a
        // shorter frogContent is decrypted whole, with nothing appended.
        int split = Math.min(RSA_LENGTH, frogContent.length());
        String ciphertext = rsaUtil.decrypt(frogContent.substring(0, split), getRequestPrivateKey(version)) + frogContent.substring(split);
        // The signed text is frogKey, ":", version, ";" and the rejoined AES ciphertext, so the
        // client must sign exactly this string, built from the ciphertext rather than the
        // plaintext.
        String signContent = bean.getFrogKey() + ":" + version + ";" + ciphertext;
        if (!rsaUtil.verify(signContent, getSignRequestPublicKey(version), bean.getFrogSign())) {
            RestCodeType.PARAMETER_EXCEPTION.write("签名认证不通过");
        }
        String content = AesUtil.decrypt(ciphertext, aesKey, getAesIv(version));
        Object jsonObj = JSONObject.parseObject(content, bean.getClass());
        return BeanConversionUtil.toBean(bean, jsonObj);
    }

    @Override
    public void afterReturning(RestBeanImpl<Object> value, JoinPoint joinPoint) throws Exception {
        /*接口方法是否开启响应处理，响应是否为Frog签名类*/
        if (!isEnableResponse(joinPoint) || !isResponseSignFrog(value)) {
            return;
        }
        // version stays null when the request carried no Frog body, and the latest configured
        // version is used instead.
        Integer version = null;
        /*请求是否为Frog签名类*/
        if (isRequestSignFrog(joinPoint)) {
            FrogBasicBean bean = getFrogRequestBean(joinPoint);
            if (isEnableAutoCheck() && !isComplete(bean)) {
                //请求参数不完整，不加密
                return;
            }
            version = bean.getFrogVersion();
        }
        //如果只有响应需要签名，获取默认版本
        if (version == null) {
            version = getLatestVersion();
        }
        StringBuilder random = new StringBuilder();
        // Each draw of 0 to 99 written in base 32 adds one or two characters (7 gives "7", 99
        // gives "33"), so the loop may pass eight; the key is then cut to eight characters from
        // 0-9 and a-v.
        while (random.length() < 8) {
            random.append(Integer.toString(RANDOM.nextInt(100), 32));
        }
        String frogKey = random.substring(0, 8);
        //frogKey末两位（32进制）为偶数时aesKey在前
        boolean singular = Integer.parseInt(frogKey.substring(6), 32) % 2 == 0;
        String aesKey = singular ? mixKey(getAesKey(version), frogKey) : mixKey(frogKey, getAesKey(version));
        String encrypt = AesUtil.encrypt(JSONObject.toJSONString(value.getData()), aesKey, getAesIv(version));
        RsaUtil rsaUtil = getRsaUtil();
        // The response signature covers version, frogKey and the full AES ciphertext joined by
        // colons, in a different order from the request layout.
        String frogSign = rsaUtil.sign(version + ":" + frogKey + ":" + encrypt, getSignResponsePrivateKey(version));
        //超出RSA单次加密长度的部分不再加密，原样拼接
        int split = Math.min(MAX_LENGTH, encrypt.length());
        String frogContent = rsaUtil.encrypt(encrypt.substring(0, split), getResponsePublicKey(version)) + encrypt.substring(split);

        FrogBasicBean frogBasicBean = new FrogBasicBean();
        frogBasicBean.setFrogKey(frogKey);
        frogBasicBean.setFrogVersion(version);
        frogBasicBean.setFrogSign(frogSign);
        frogBasicBean.setFrogContent(frogContent);
        value.setData(frogBasicBean);
    }

    /**
     * Frog的四个字段是否齐全
     */
    private boolean isComplete(FrogBasicBean bean) {
        return bean.getFrogSign() != null && bean.getFrogKey() != null && bean.getFrogContent() != null && bean.getFrogVersion() != null;
    }

    /**
     * 逐字符交错拼接两个秘钥，first的字符在前
     */
    private String mixKey(String first, String second) {
        // The loop runs over first's length, so second must be at least as long or charAt throws.
        // The result is twice first's length: "ab" and "12" give "a1b2", and an 8-character
        // frogKey mixed with an 8-character configured key gives the 16 bytes AES-128 needs.
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < first.length(); i++) {
            key.append(first.charAt(i)).append(second.charAt(i));
        }
        return key.toString();
    }
}
