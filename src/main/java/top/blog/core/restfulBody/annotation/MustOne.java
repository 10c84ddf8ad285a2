package top.blog.core.restfulBody.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * [仅注册在Entity中]可为Null但是至少存在一个非空参数<br/>
 * 适用于基本类型和String可实际使用判断
 * <P>*可以直接放在Entity中实现逻辑非空判断<br>
 */
@Target(ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface MustOne {
    /**
     * 开启逻辑验证后必须要存在一个非空
     * 支持基本类型，String类型，List类型
     * 1：基本类型和String；2：List类型的一级的基础类型和String<br>
     * @return int
     */
    int type() default 1;
}
