/*
 * Decrypts Toad-wrapped request arguments and encrypts RestBean response data. In both directions
 * an AES key is built by interleaving a per-message random key with the version's configured AES
 * key. The JSON payload is AES-encrypted, only the leading part of that ciphertext is
 * RSA-encrypted, and a string tied to the key, version and ciphertext is RSA-signed. Keys, IVs and
 * switches come from ToadBuildConfigImpl methods selected by version number, so both sides must
 * agree on the version.
 */
package top.blog.core.aspect.toad;

import java.security.SecureRandom;

import com.alibaba.fastjson.JSONObject;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.blog.core.aspect.toad.Bean.ToadBasicBean;
import top.blog.core.aspect.toad.impl.ToadBuildConfigImpl;
import top.blog.core.config.RestCodeType;
import top.blog.core.restfulBody.Bean.RestBean;
import top.blog.core.util.AesUtil;
import top.blog.core.util.RsaUtil;
import top.blog.core.util.field.BeanConversionUtil;

/**
 * @Description: Toad安全传输切面默认实现
 */
public class ToadBuildConfig implements ToadBuildConfigImpl
{
    private final static Logger log = LoggerFactory.getLogger(ToadBuildConfig.class);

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
    public void before(JoinPoint joinPoint) throws Exception {
        /*接口方法是否开启请求处理*/
        if(!isEnableRequest(joinPoint))
        {
            return;
        }

        /*请求是否为Toad签名类*/
        if(!isRequestSignToad(joinPoint))
        {
            if(enableBodyNullTips())
            {
                log.info("当前接口未设置请求体，注意");
            }
            return;
        }

        long startTime = System.currentTimeMillis();

        RsaUtil rsaUtil = getRsaUtil();

        ToadBasicBean bean = getToadRequestBean(joinPoint);

        // A version of 0 counts as missing. With auto-check enabled, such requests pass through
        // without being decrypted.
        if (bean.getToadSign() == null || bean.getToadKey() == null || bean.getToadContent() == null || bean.getToadVersion() == null || bean.getToadVersion() == 0)
        {
            if(isEnableAutoCheck())
            {
                return;
            }
            RestCodeType.PARAMETER_EXCEPTION.write("加密接口参数异常");
        }

        //构建密钥
        int version = bean.getToadVersion();
        StringBuilder aesKey = new StringBuilder();
        // The first key character, read in base 32, picks the interleave order. For example, "a"
        // is 10, which is even, so each request-key character goes before the matching AES-key
        // character.
        int randomNumber = Integer.parseInt(bean.getToadKey().substring(0, 1), 32);
        boolean singular = randomNumber % 2 == 0;
        String[] keys1 = bean.getToadKey().split("");
        String[] keys2 = getAesKey(version).split("");
        // Walks the request key and indexes the AES key in step, so the request key must not be
        // longer than the AES key.
        for (int i = 0; i < keys1.length; i++)
        {
            if (singular)
            {
                aesKey.append(keys1[i]).append(keys2[i]);
            } else
            {
                aesKey.append(keys2[i]).append(keys1[i]);
            }
        }
        String toadContent = bean.getToadContent();
        //前88位为RSA密文，其余部分原样拼接
        String additional = "";
        String extractText = toadContent;
        // The first 88 characters are the Base64 RSA block, and anything after them is the rest of
        // the AES ciphertext sent in the clear. Shorter content is treated as one RSA block.
        if(toadContent.length() >= RSA_LENGTH)
        {
            extractText = toadContent.substring(0, RSA_LENGTH);
            additional = toadContent.substring(RSA_LENGTH);
        }
        //解密
        String content = rsaUtil.decrypt(extractText, getRequestPrivateKey(version));
        String finalCiphertext = content + additional;
        // The signature covers toadKey:version;ciphertext built from the rebuilt AES ciphertext,
        // so it is checked before AES decryption.
        String signContent = bean.getToadKey() + ":" + version + ";" + finalCiphertext;

        if(!rsaUtil.verify(signContent, getSignRequestPublicKey(version), bean.getToadSign()))
        {
            RestCodeType.PARAMETER_EXCEPTION.write("签名认证不通过");
        }
        String finalContent = AesUtil.decrypt(finalCiphertext, aesKey.toString(), getAesIv(version));

        // Parses the payload into the runtime class of the request's object bean, then passes it
        // with the Toad bean to BeanConversionUtil.toBean.
        Object jsonObj = JSONObject.parseObject(finalContent, getToadRequestObjBean(joinPoint).getClass());
        BeanConversionUtil.toBean(bean, jsonObj);

        long endTime = System.currentTimeMillis();
        long elapsed = endTime - startTime;
        if(elapsed > 15){
            log.info("Toad工具解密耗时：" + elapsed + "ms");
        }
    }

    @Override
    public void afterReturning(RestBean value, JoinPoint joinPoint, int retryCount) throws Exception {
        /*接口方法是否开启响应处理*/
        if(!isEnableResponse(joinPoint))
        {
            return;
        }

        /*响应是否为Toad签名类*/
        if(!isResponseSignToad(value))
        {
            return;
        }

        ToadBasicBean bean = null;

        /*请求是否为Toad签名类*/
        if(isRequestSignToad(joinPoint))
        {
            bean = getToadRequestBean(joinPoint);
            if(isEnableAutoCheck() && (bean.getToadSign() == null || bean.getToadKey() == null || bean.getToadContent() == null || bean.getToadVersion() == null))
            {
                //请求参数不完整，不加密
                return;
            }
        }

        //如果只有响应需要签名，或请求未带版本，获取默认版本
        if(bean == null || bean.getToadVersion() == null)
        {
            bean = new ToadBasicBean();
            bean.setToadVersion(getLatestVersion());
        }

        int version = bean.getToadVersion();

        long startTime = System.currentTimeMillis();

        String content = JSONObject.toJSONString(value.getData());

        RsaUtil rsaUtil = getRsaUtil();
        String randomNumber = "";

        // Each of the eight values from 0 to 99 gives one or two base-32 characters, for example 7
        // gives "7" and 99 gives "33". The string is therefore at least 8 characters long and is
        // cut to exactly 8.
        for (int i = 0; i < 8; i++)
        {
            int v = RANDOM.nextInt(100);
            randomNumber += Integer.toString(v, 32);
        }

        randomNumber = randomNumber.substring(0,8);

        //randomNumber生成Aes密钥
        int number = Integer.parseInt(randomNumber.substring(randomNumber.length() - 2), 32);
        // Here the last two characters decide the order. An even value puts the AES-key character
        // first, the reverse of the request rule.
        boolean singular = number % 2 == 0;
        StringBuilder aesKey = new StringBuilder();
        String[] keys1 = randomNumber.split("");
        String[] keys2 = getAesKey(version).split("");
        // Iterates over the AES key, so the configured key must have at most 8 characters.
        for (int i = 0; i < keys2.length; i++)
        {
            if (singular)
            {
                aesKey.append(keys2[i]).append(keys1[i]);
            } else
            {
                aesKey.append(keys1[i]).append(keys2[i]);
            }
        }
        //使用密钥加密
        String encrypt = AesUtil.encrypt(content, aesKey.toString(), getAesIv(version));

        //构建签名数据
        String signStr = version + ":" + randomNumber + ":" + encrypt;
        String toadSign = rsaUtil.sign(signStr, getSignResponsePrivateKey(version));

        // While retries remain, a signature that is not 88 characters long restarts the whole
        // encryption with a fresh random key. Once retryCount reaches 0, the signature is used as
        // it is.
        if(toadSign.length() != 88 && retryCount > 0)
        {
            log.info("签名异常，回调重试");
            retryCount--;
            afterReturning(value, joinPoint, retryCount);
            return;
        }

        //超出RSA单次加密长度的部分不再加密，原样拼接
        String additional = "";
        String extractText = encrypt;
        // Only the first 45 ciphertext characters go through one RSA encryption. Its Base64 output
        // is the leading block that the decrypting side splits off.
        if(encrypt.length() >= MAX_LENGTH)
        {
            extractText = encrypt.substring(0, MAX_LENGTH);
            additional = encrypt.substring(MAX_LENGTH);
        }
        //密文再加密
        String toadContent = rsaUtil.encrypt(extractText, getResponsePublicKey(version));

        ToadBasicBean toadBasicBean = new ToadBasicBean();
        toadBasicBean.setToadKey(randomNumber);
        toadBasicBean.setToadVersion(version);
        toadBasicBean.setToadSign(toadSign);
        toadBasicBean.setToadContent(toadContent + additional);
        // Replaces the RestBean's data in place, so the returned object carries the Toad envelope.
        value.setData(toadBasicBean);

        long endTime = System.currentTimeMillis();
        long elapsed = endTime - startTime;
        if(elapsed > 15){
            log.info("Toad工具加密耗时：" + elapsed + "ms");
        }
    }

}
