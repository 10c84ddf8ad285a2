/*
 * Writes a JSON body straight to a servlet response. Overloads without a response take it from
 * Spring's RequestContextHolder for the current thread. Overloads given a code type build a
 * response bean, set its error type and pass it on. The Object overload serializes the message
 * with fastjson, writes UTF-8 bytes and closes the stream.
 */
package top.blog.core.restfulBody.util;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.restfulBody.Bean.RestBean;
import top.blog.core.restfulBody.implement.RestBeanImpl;
import top.blog.core.restfulBody.implement.RestCodeImpl;

/**
 * 向response输出流写入json
 *
 */
public class RestWriteUtil {
    private final static Logger log = LoggerFactory.getLogger(RestWriteUtil.class);

    /**
     * 向响应流写对象
     *
     * @param message
     */
    public static void writeMessage(Object message) {
        // Must run on a thread bound to a request; otherwise getRequestAttributes returns null and
        // this line throws.
        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
        writeMessage(response, message, null);
    }

    /**
     * 向响应流写对象
     *
     * @param type
     */
    public static <T> void writeMessage(RestCodeImpl type) {
        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
        writeMessage(response, type, null);
    }

    /**
     * 向响应流写对象
     *
     * @param response
     * @param type
     */
    public static void writeMessage(ServletResponse response, RestCodeImpl type) {
        writeMessage(response, type, null);
    }

    /**
     * 向响应流写对象
     *
     * @param response
     * @param type
     * @param e
     */
    public static void writeMessage(ServletResponse response, RestCodeImpl type, Exception e) {
        RestBeanImpl<String> restBean = null;
        try {
            // The bean class can be replaced by naming it in the core properties; it must have a
            // public no-argument constructor and implement RestBeanImpl.
            String className = BuilderCoreProperties.getInstance().getRestWriteUtilClass();
            if(className == null) {
                restBean = new RestBean<>();
            } else {
                restBean = (RestBeanImpl<String>) Class.forName(className).newInstance();
            }
        } catch (Exception ex) {
            // Any failure to load, instantiate or cast the configured class is logged and falls
            // back to the default RestBean instead of being thrown.
            log.error("writeMessage实例化失败", ex);
            restBean = new RestBean<>();
        }
        // The exception is attached only when one is given, so callers without one send the code
        // alone.
        if (e != null) {
            restBean.setErrorType(type, e);
        } else {
            restBean.setErrorType(type);
        }
        writeMessage(response, restBean, e);
    }

    /**
     * 向响应流写对象
     *
     * @param response
     * @param message
     * @param e
     */
    public static void writeMessage(ServletResponse response, Object message, Exception e) {
        try {
            // The content type and CORS header are set before the body, while the response is not
            // yet committed.
            response.setContentType("application/json");
            HttpServletResponse httpServletResponse = (HttpServletResponse) response;
            // The wildcard origin header is added only when allowCross is enabled in the
            // properties.
            if(BuilderCoreProperties.getInstance().getRestfulBody().isAllowCross()) {
                httpServletResponse.setHeader("Access-Control-Allow-Origin", "*");
            }
            // The bytes are UTF-8 whatever encoding the response itself is set to.
            response.getOutputStream().write(JSONObject.toJSONString(message).getBytes("UTF-8"));
            // Closing the stream ends the response, so nothing more can be written to it
            // afterwards.
            httpServletResponse.getOutputStream().close();
        } catch (Exception exception) {
            // Write failures are logged and printed but never rethrown, so callers cannot tell
            // whether the body was sent.
            log.error("手动写出流信息异常:", exception);
            exception.printStackTrace();
        }
    }
}
