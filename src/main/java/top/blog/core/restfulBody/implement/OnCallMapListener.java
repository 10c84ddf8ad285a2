/*
 * Callback that reads a String-keyed map, returns a result and may throw.
 */
package top.blog.core.restfulBody.implement;

import java.util.Map;

/**
 * 回调接口封装
 *
 */
@FunctionalInterface
public interface OnCallMapListener<T> {
    T run(Map<String,Object> map) throws Exception;
}
