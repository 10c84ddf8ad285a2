/*
 * Callback that turns one input value into a result and may throw any Exception.
 */
package top.blog.core.restfulBody.implement;

/*
	回调接口封装
 */

@FunctionalInterface
public interface OnCallBeanListener<T, V> {
    V run(T value) throws Exception;
}
