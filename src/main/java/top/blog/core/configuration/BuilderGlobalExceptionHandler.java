/*
 * Converts exceptions thrown from Spring MVC controllers into RestBean response bodies, and is
 * active only when blog.builder.core.default-exception-handler is "true". Spring routes each
 * exception to the handler with the closest matching type. CustomWriteException supplies its own
 * code type. An UndeclaredThrowableException raised by a proxy is unwrapped and routed by its
 * cause. Anything else is classified by class name. Every path builds a new RestBean and has
 * setErrorType fill it with a RestCodeType or the exception's code.
 */
package top.blog.core.configuration;

import java.lang.reflect.UndeclaredThrowableException;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

import top.blog.core.config.RestCodeType;
import top.blog.core.exception.CustomWriteException;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.restfulBody.Bean.RestBean;

@Slf4j
@ConditionalOnProperty(prefix = "blog.builder.core", name = "default-exception-handler", havingValue = "true")
@ControllerAdvice
public class BuilderGlobalExceptionHandler {

    /**
     * 自定义异常
     * @param e 自定义异常
     * @return 异常响应
     * @throws Exception
     */
    @ResponseBody
    @ExceptionHandler(value = CustomWriteException.class)
    public RestBean<Object> resolveException(CustomWriteException e) throws Exception {
        // When only messages are allowed, logging goes through the exception's own writer;
        // otherwise the full stack trace is logged.
        if(BuilderCoreProperties.getInstance().getRestfulBody().isAllowOnlyMessage())
            e.writeLoggerException("全局异常捕获，自定义异常");
        else log.error("全局异常捕获，自定义异常", e);

        RestBean<Object> restBean = new RestBean<>();
        restBean.setErrorType(e.getCodeType(),e);
        return restBean;
    }

    /**
     * 代理异常，使用AOP动态代理的异常
     * @param e 动态代理异常
     * @return 异常响应
     * @throws Exception
     */
    @ResponseBody
    @ExceptionHandler(value = UndeclaredThrowableException.class)
    public RestBean<Object> resolveException(UndeclaredThrowableException e) throws Exception{
        // A dynamic proxy wraps a checked exception the interface method does not declare, so the
        // real cause sits inside the wrapper.
        Throwable undeclaredThrowable = e.getUndeclaredThrowable();
        RestBean<Object> restBean = new RestBean<>();
        if(undeclaredThrowable instanceof CustomWriteException) {
            if(BuilderCoreProperties.getInstance().getRestfulBody().isAllowOnlyMessage())
                ((CustomWriteException) undeclaredThrowable).writeLoggerException();
            else log.error("自定义异常",undeclaredThrowable);
            // The code type comes from the cause, but the wrapper e is what is passed to
            // setErrorType.
            restBean.setErrorType(((CustomWriteException) undeclaredThrowable).getCodeType(),e);//异常输出
        }
        else{
            // Any cause other than a custom exception maps to UNKNOWN_EXCEPTION.
            log.error("全局未申报异常捕获，未知异常",undeclaredThrowable);
            restBean.setErrorType(RestCodeType.UNKNOWN_EXCEPTION,e);
        }
        return restBean;
    }

    /**
     * 系统全局异常
     * @param e 系统异常，HttpMessageNotReadableException(参数转化异常)，MissingServletRequestParameterException(GET请求参数缺失)，
     *          HttpMediaTypeNotSupportedException(请求方式错误)，MaxUploadSizeExceededException(文件大小超限)
     * @return 异常响应
     * @throws Exception
     */
    @ResponseBody
    @ExceptionHandler(value = Exception.class)
    public RestBean<Object> resolveException(Exception e) throws Exception{
        // Matching on a substring of the fully qualified name avoids importing the Spring classes.
        // For example, org.springframework.web.multipart.MaxUploadSizeExceededException contains
        // "MaxUploadSizeExceededException" and maps to MAX_SIZE_EXCEPTION.
        String className = e.getClass().getName();
        RestBean<Object> restBean = new RestBean<>();
        // The branches are tested in order and the first name that matches wins. A subclass whose
        // name differs falls through to unknown.
        if(className.contains("HttpMessageNotReadableException")) {
            log.error("全局异常捕获，参数转化异常", e);
            restBean.setErrorType(RestCodeType.PARAMETER_EXCEPTION, e);
        }else if(className.contains("MissingServletRequestParameterException")) {
            log.error("全局异常捕获，GET请求参数缺失", e);
            restBean.setErrorType(RestCodeType.PARAMETER_EXCEPTION,e);
        }else if(className.contains("HttpMediaTypeNotSupportedException")) {
            log.error("全局异常捕获，请求方式错误异常", e);
            restBean.setErrorType(RestCodeType.WRONG_REQUEST_EXCEPTION,e);
        }else if(className.contains("MaxUploadSizeExceededException")) {
            log.error("全局异常捕获，文件大小超限", e);
            restBean.setErrorType(RestCodeType.MAX_SIZE_EXCEPTION, e);
        }else {
            // Every unrecognised exception is logged and answered with UNKNOWN_EXCEPTION, so no
            // exception escapes without a response body.
            log.error("全局异常捕获，未知异常",e);
            restBean.setErrorType(RestCodeType.UNKNOWN_EXCEPTION,e);
        }

        return restBean;
    }
}
