/*
 * Receives an error code together with the exception it came from.
 */
package top.blog.core.restfulBody.implement;

/**
 * 个性化异常捕获的监听器<br/>
 * 接收错误码与对应的异常
 *
 */
@FunctionalInterface
public interface OnWriteListener {
    void write(RestCodeImpl restCode,Exception e);
}
