package top.blog.core.restfulBody.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注为此属性，此属性将不能为null
 * 该不能为null可以是null字面量，可以是 null空白符的字符串，也可以是没有数据的数组、List集合、Map集合
 */
@Target(ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface BanNull {
    /**
     * 长度限制的最大值<br/>
     * 默认为-10000
     * 适用于：String，Map，List
     * @return max
     */
    long max() default -10000;

    /**
     * 长度限制的最小值<br/>
     * 默认为-10000
     * 适用于：String，Map，List
     * @return min
     */
    int min() default -10000;

    /**
     * 标记为此值时，在不为空的条件下，会判断集合中的第一条数据中的所有注解<br/>
     * 适用于：Map，List，Object
     * @return boolean
     */
    boolean asListBean() default false;

    /**
     * 标注为此值时，将该属性作为Bean解析并校验其中的注解<br/>
     * Integer、String、Long、Boolean类型除外<br/>
     * 适用于：Object
     * @return boolean
     */
    boolean asBean() default false;

    /**
     * 标记为true时，可以为null
     * @return boolean
     */
    boolean asNull() default false;

    /**
     * 填写：合法数字（或 范围）<br/>
     * 适用于：Integer、String
     * @return int[]
     */
    int[] appointNumber() default {};

    /**
     * 填写：非法字符<br/>
     * 适用于：String
     * @return String[]
     */
    String[] include() default {};

    /**
     * 填写：合法字符<br/>
     * 适用于：String
     * @return String[]
     */
    String[] exclude() default {};

    /**
     * 添加错误信息：<br/>
     * 提示：可以通过占位符表示为类名 {4}、方法名 {3}、注解属性名 {2}、字段名 {1}<br/>
     * 例如：{4}中的{3}中的{1}过滤失败
     * @return message
     */
    String message() default "";
}
