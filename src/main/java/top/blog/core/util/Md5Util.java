/*
 * Produces lowercase hex MD5 digests of strings, using the platform default charset for the bytes.
 * It also makes a token digest: hash the input, insert a fixed marker, wrap the result in
 * start/end tags, then hash again.
 */
package top.blog.core.util;

import org.springframework.util.DigestUtils;

/**
 * @Description MD5加密工具类
 */
public class Md5Util {

    public static String getEncryptionStr(String rule){
       return DigestUtils.md5DigestAsHex(rule.getBytes());
    }

    public static String getTokenEncryption(String rule){
        int length = rule.length();
        rule = Md5Util.getEncryptionStr(rule);
        StringBuffer stringBuffer = new StringBuffer(rule);
        // The marker goes at half the input length, capped at the 32-character digest length: a
        // 10-character input inserts at index 5, while a 100-character one appends at index 32.
        stringBuffer.insert(Math.min(length/2, rule.length()),"|builder|***|build|");
        rule = "start|" + stringBuffer + "|end";
        rule.replace("a","|*");
        return getEncryptionStr(rule);
    }

}
