/*
 * Two static helpers: one draws random alphanumeric strings from SecureRandom, and the other
 * reports the JVM's working directory.
 */
package top.blog.core.util;

import java.security.SecureRandom;

/**
 * @Description 运行环境工具类
 */
public class RunUtil {
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定长度的随机字符串（字母与数字）
     *
     * @param length 长度
     * @return 随机字符串
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is one of 62 with equal chance; a length of 0 gives "", and a
            // negative length throws from the StringBuilder constructor.
            builder.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return builder.toString();
    }

    /**
     * 程序运行所在的目录
     *
     * @return 目录路径
     */
    public static String runDirectory() {
        // user.dir is the directory the JVM was started from, not where the jar lives.
        return System.getProperty("user.dir");
    }
}
