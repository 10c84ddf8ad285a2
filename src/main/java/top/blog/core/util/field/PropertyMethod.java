package top.blog.core.util.field;

import java.io.Serializable;
import java.util.function.Function;

/**
 * 此接口继承自{@link Function},{@link Serializable}，用于获取实体类字段
 *
 * @param <H>
 * @param <R>
 */
public interface PropertyMethod<H, R> extends Function<H, R>, Serializable {
}
