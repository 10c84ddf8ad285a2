package top.blog.core.aspect.frog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Frog安全传输切面注解（需开启frog.enable-frog配置）
 * 修饰方法
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface FrogResource
{
    /**
     * 是否处理响应
     * @return 默认处理，false则响应不处理
     */
    boolean enableResponse() default true;

    /**
     * 是否处理请求
     * @return 默认处理，false则请求不处理
     */
    boolean enableRequest() default true;
}
