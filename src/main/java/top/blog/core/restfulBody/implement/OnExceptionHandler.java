/*
 * Converts a caught exception into the error code reported for it.
 */
package top.blog.core.restfulBody.implement;

/**
 * 非控制器端的异常捕获<br/>
 * 将异常转换为对应的错误码<br/>
 * 直接返回message的异常请使用{@link top.blog.core.exception.CustomWriteException}<br/>
 */
public interface OnExceptionHandler {
    RestCodeImpl handler(Exception e);
}
