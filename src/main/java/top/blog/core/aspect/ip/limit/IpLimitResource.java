package top.blog.core.aspect.ip.limit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * IP限流访问注解
 * 修饰方法
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface IpLimitResource
{
    /**
     * 限制IP访问的次数，次数大于该值则封锁IP
     * @return 用户每隔time时长未请求超过value则会恢复,默认20
     */
    int value() default 20;

    /**
     * 检测的时间周期，单位：分
     * @return 用户每隔time时长未请求超过value则会恢复,默认1分
     */
    long time() default 1;
}
