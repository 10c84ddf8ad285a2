/*
 * Marks a method for per-IP call limiting by IpKillAspect, setting the limit, window, ban length
 * and opt-out.
 */
package top.blog.core.aspect.ip.kill;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * mode true keeps the method out of the IP-wide ban both ways: its bans are not shared, and
 * IP-wide bans are not checked.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IpKillResource {
    /**
     * 在时间区间内最多能访问多少次
     *
     * @return
     */
    int value() default 15;

    /**
     * 时间区间（秒）
     *
     * @return
     */
    long time() default 5;

    /**
     * 封杀时长，默认720小时（30天）
     *
     * @return
     */
    long kill() default 720;

    /**
     * 是否为此方法单独开启封杀机制
     *
     * @return
     */
    boolean mode() default false;
}
