package top.blog.core.restfulBody.implement;

import java.lang.reflect.UndeclaredThrowableException;

import top.blog.core.config.RestCodeType;
import top.blog.core.properties.BuilderCoreProperties;

public interface RestBeanImpl<T> {

    void setCode(Integer code);

    void setMessage(String message);

    void setData(T data);

    /**
     * 快速定义错误信息<br/>
     * @param codeImpl RestCodeImpl
     */
    default void setErrorType(RestCodeImpl codeImpl) {
        this.setCode(codeImpl.getCode());
        this.setMessage(codeImpl.getMessage());
    }

    /**
     * 快速定义错误信息，开启调试时内含e返回的错误信息详细，{@link RestBeanImpl#setErrorType(RestCodeImpl)}
     * @param codeImpl RestCodeImpl
     * @param e Exception
     */
    default void setErrorType(RestCodeImpl codeImpl, Exception e) {
        // The code and message are always set. Debug mode only appends the exception detail.
        this.setErrorType(codeImpl);
        if(BuilderCoreProperties.getInstance().getRestfulBody().isApiDebug()) {
            String message = e.getMessage();
            // Proxies wrap checked exceptions in UndeclaredThrowableException, whose own message
            // may be null, so the wrapped cause's message is used.
            if(message == null && e instanceof UndeclaredThrowableException){
                message = ((UndeclaredThrowableException)e).getUndeclaredThrowable().getMessage();
            }
            this.setMessage(codeImpl.getMessage() + " ---> 调试专用：" + message);
        }
    }

    /**
     * 设置成功状态码、成功信息与数据
     */
    default void setValue(T value) {
        // The success code and message always replace any earlier error state.
        this.setCode(RestCodeType.SUCCESS.getCode());
        this.setMessage(RestCodeType.SUCCESS.getMessage());
        this.setData(value);
    }
}
