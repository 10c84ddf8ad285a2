/*
 * Defines a response body contract whose default methods fill in code, message and data. The
 * success filler stamps the success code and message before storing the payload. The error fillers
 * copy a code type's code and message, and when a debug flag is on they add the exception's
 * message.
 */
package top.blog.core.restfulBody.implement;

import java.lang.reflect.UndeclaredThrowableException;

import top.blog.core.config.RestCodeType;
import top.blog.core.properties.BuilderCoreProperties;

/**
 * @Description REST请求响应接口类
 */
public interface RestBeanImpl<T> {

    void setCode(Integer code);

    void setMessage(String message);

    void setData(T data);

    T getData();

    /**
     * 按type设置状态码和响应描述
     */
    default void setErrorType(RestCodeImpl type) {
        this.setCode(type.getCode());
        this.setMessage(type.getMessage());
    }

    /**
     * 当开启"调试专用"配置时，错误的响应描述会附带e的报错信息。
     * type表示传入你自己定义的RestCode状态码类，请求失败时的响应描述默认会是type的。
     */
    default void setErrorType(RestCodeImpl type, Exception e) {
        this.setErrorType(type);
        // The flag is read from the properties singleton on each call.
        if (BuilderCoreProperties.getInstance().getRestfulBody().isApiDebug()) {
            String message = e.getMessage();
            // A null message from this wrapper is replaced by its wrapped cause's message; other
            // null messages stay null and print as "null".
            if (message == null && e instanceof UndeclaredThrowableException) {
                message = ((UndeclaredThrowableException) e).getUndeclaredThrowable().getMessage();
            }
            // Builds the text from the type's own message rather than the current one, so the
            // debug suffix appears only once.
            this.setMessage(type.getMessage() + " ---> 调试专用：" + message);
        }
    }

    /**
     * 设置默认的成功类型
     */
    default void setValue(T value) {
        this.setCode(RestCodeType.SUCCESS.getCode());
        this.setMessage(RestCodeType.SUCCESS.getMessage());
        this.setData(value);
    }

}
