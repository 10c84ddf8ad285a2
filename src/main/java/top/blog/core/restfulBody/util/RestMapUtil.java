/*
 * Runs a business callback on a map of request parameters and wraps its result or error in a
 * response bean, with optional validation, transaction handling and retries. A caller creates an
 * instance through a constructor or init, chains setters for keys, header flags, transaction and
 * retry settings, then calls build, which stores the callback and enters execution. execution
 * fills and checks the map, hands it to the callback directly or through a transaction handler,
 * and routes failures: rollback exceptions go to rollbackRetryHandler, every other exception goes
 * to exceptionRetryHandler, and both may call execution again. Retry counters and the
 * rollbackStart flag live on the instance and are never reset, so a second build on the same
 * instance starts with whatever the first one left; the write listener and default transaction
 * handler are static and shared by all instances.
 */
package top.blog.core.restfulBody.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.blog.core.config.RestCodeType;
import top.blog.core.exception.CustomRollbackException;
import top.blog.core.exception.CustomWriteException;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.restfulBody.Bean.RestBean;
import top.blog.core.restfulBody.implement.OnCallMapListener;
import top.blog.core.restfulBody.implement.OnExceptionHandler;
import top.blog.core.restfulBody.implement.OnWriteListener;
import top.blog.core.restfulBody.implement.RestBeanImpl;
import top.blog.core.restfulBody.implement.RestCodeImpl;
import top.blog.core.restfulBody.transaction.RestTransactionHandler;

/**
 * 对Map响应对象进行统一响应管理，并提供回滚功能
 *
 */
public class RestMapUtil<T extends Map<String, Object>> {
    private final static Logger log = LoggerFactory.getLogger(RestMapUtil.class);
    /**
     * Shared by every instance; writeLog sends errors here only when it is set and the
     * restMapDebug property is on, otherwise it prints the stack trace.
     */
    private static OnWriteListener onWriteListener;

    public static void setOnWriteListener(OnWriteListener onWriteListener) {
        RestMapUtil.onWriteListener = onWriteListener;
    }
    //参数
    private Map<String, Object> mapValue;
    //参数（web请求）
    private HttpServletRequest httpServletRequest;
    //校验参数key
    private String[] arrKey;
    //校验参数类型和key
    private Object[][] arrTypeKey;
    //业务回调
    private OnCallMapListener<?> onCallRunListener;
    //验证请求头
    private boolean checkHeader = false;
    //拆解请求头
    private boolean splitHeader = false;
    //是否开启事务
    private boolean transaction = false;

    /**
     * Process-wide default handler; mainRestTransactionHandler, set per instance through
     * setTransaction(handler), takes precedence over it in execution.
     */
    private static RestTransactionHandler restTransactionHandler;
    private RestTransactionHandler mainRestTransactionHandler;

    /**
     * 设置事务处理器
     *
     * @param handler
     */
    public static void setRestTransactionHandler(RestTransactionHandler handler) {
        restTransactionHandler = handler;
    }

    //回滚重试次数
    private int rollbackNumber = 10;
    /**
     * Set once a rollback retry begins; from then on execution skips parameter conversion,
     * validation and header conversion and reuses the map already built.
     */
    private boolean rollbackStart = false;
    //常规异常处理器
    private OnExceptionHandler onExceptionHandler;
    //异常重试次数
    private int exceptionRetryCount = 1;
    //可重试的异常
    private Integer[] exceptionRetryCode;

    /**
     * 设置验证请求头
     *
     * @param checkHeader
     * @return
     */
    public RestMapUtil<T> setCheckHeader(boolean checkHeader) {
        this.checkHeader = checkHeader;
        return this;
    }

    /**
     * 自动拆分请求头
     *
     * @param splitHeader
     * @return
     */
    public RestMapUtil<T> setSplitHeader(boolean splitHeader) {
        this.splitHeader = splitHeader;
        return this;
    }

    /**
     * 初始化对象，以Map为基础参数
     *
     * @param requestValue
     */
    public RestMapUtil(Map<String, Object> requestValue) {
        this.mapValue = requestValue;
    }

    /**
     * 初始化对象，以Web请求为基础参数
     *
     * @param httpServletRequest
     */
    public RestMapUtil(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    /**
     * 初始化对象，以Web请求和Map为基础参数
     *
     * @param httpServletRequest
     * @param requestValue
     */
    public RestMapUtil(HttpServletRequest httpServletRequest, Map<String, Object> requestValue) {
        this.httpServletRequest = httpServletRequest;
        this.mapValue = requestValue;
    }

    public RestMapUtil() {
    }

    /**
     * 初始化对象（泛型）
     *
     * @return
     */
    public static <T extends Map<String, Object>> RestMapUtil<T> init() {
        return new RestMapUtil<>();
    }

    /**
     * 初始化对象（泛型），以原Map值为基础
     *
     * @param requestValue
     * @return
     */
    public static <T extends Map<String, Object>> RestMapUtil<T> init(Map<String, Object> requestValue) {
        return new RestMapUtil<>(requestValue);
    }

    /**
     * 初始化对象（泛型），以原Map值为基础，新值以R_前缀作为附加值
     *
     * @param requestValue
     * @param valueMap
     * @return
     */
    public static <T extends Map<String, Object>> RestMapUtil<T> init(Map<String, Object> requestValue, Map<String, Object> valueMap) {
        // A null base map is replaced with an empty HashMap so the prefixed values still have
        // somewhere to go.
        if (requestValue == null) {
            requestValue = new HashMap<>();
        }
        // The caller's map is modified in place: each valueMap entry is copied under its key
        // prefixed with R_, so {id:5} adds R_id=5 and overwrites any existing R_id. valueMap must
        // not be null, since its entrySet is read directly.
        Map<String, Object> newMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            newMap.put("R_" + entry.getKey(), entry.getValue());
        }
        requestValue.putAll(newMap);
        return new RestMapUtil<>(requestValue);
    }

    /**
     * 初始化对象（泛型），以Web请求为基础参数
     *
     * @param httpServletRequest
     * @return
     */
    public static <T extends Map<String, Object>> RestMapUtil<T> init(HttpServletRequest httpServletRequest) {
        return new RestMapUtil<>(httpServletRequest);
    }

    /**
     * 初始化对象（泛型），以Web请求和Map为基础参数
     *
     * @param httpServletRequest
     * @param requestValue
     * @return
     */
    public static <T extends Map<String, Object>> RestMapUtil<T> init(HttpServletRequest httpServletRequest, Map<String, Object> requestValue) {
        return new RestMapUtil<>(httpServletRequest, requestValue);
    }

    /**
     * 转换请求对象
     *
     * @param httpServletRequest
     * @return
     */
    public RestMapUtil<T> conversion(HttpServletRequest httpServletRequest) {
        // Parameters are read from this request only when no map was supplied, since
        // conversionParam fills mapValue only while it is null.
        this.httpServletRequest = httpServletRequest;
        return this;
    }

    /**
     * 设置回滚重试次数
     *
     * @param rollbackNumber
     * @return
     */
    public RestMapUtil<T> setRollbackNumber(int rollbackNumber) {
        // Zero or a negative number makes the first rollback exception return ROLLBACK_EXCEPTION
        // at once with no retry.
        this.rollbackNumber = rollbackNumber;
        return this;
    }

    /**
     * 设置是否需要事务启用
     *
     * @return
     */
    public RestMapUtil<T> setTransaction() {
        this.transaction = true;
        return this;
    }

    /**
     * 设置是否需要事务启用(本方法指定的事务处理器优先于全局构建的事务处理器，使用全局事务处理器时请使用setTransaction)
     *
     * @param transaction
     * @return
     */
    public RestMapUtil<T> setTransaction(RestTransactionHandler transaction) {
        this.transaction = true;
        this.mainRestTransactionHandler = transaction;
        return this;
    }

    /**
     * 设置请求验证字段
     *
     * @param arrKey
     * @return
     */
    public RestMapUtil<T> key(String[] arrKey) {
        // Checked by checkKey: every listed key must be present in the map, even if its value is
        // null.
        this.arrKey = arrKey;
        return this;
    }

    /**
     * 设置字段类型
     *
     * @param arrTypeKey
     * @return
     */
    public RestMapUtil<T> key(Object[][] arrTypeKey) {
        // Each row is {key, Class..., optional "null"}; see checkKeyType for how rows pass or
        // fail.
        this.arrTypeKey = arrTypeKey;
        return this;
    }

    /**
     * 添加异常处理器
     *
     * @param onExceptionHandler
     * @return
     */
    public RestMapUtil<T> addExceptionHandler(OnExceptionHandler onExceptionHandler) {
        this.onExceptionHandler = onExceptionHandler;
        return this;
    }

    /**
     * 设置可重试的异常返回码
     *
     * @param code
     * @return
     */
    public RestMapUtil<T> setExceptionRetry(int code) {
        setExceptionRetry(new Integer[]{code});
        return this;
    }

    /**
     * 设置可重试的异常返回码
     *
     * @param code
     * @return
     */
    public RestMapUtil<T> setExceptionRetry(Integer[] code) {
        // Only exceptions whose resolved code is in this array are retried; a null or empty array
        // turns exception retry off.
        this.exceptionRetryCode = code;
        return this;
    }

    /**
     * 设置异常重试次数，默认1次
     *
     * @param count
     * @return
     */
    public RestMapUtil<T> setExceptionRetryCount(int count) {
        // Each matching exception uses up one retry, and the count is not restored between build
        // calls.
        this.exceptionRetryCount = count;
        return this;
    }

    /**
     * 构建简单操作
     *
     * @param onCallRunListener
     * @return
     */
    public RestBean<Object> build(OnCallMapListener<Object> onCallRunListener) {
        this.onCallRunListener = onCallRunListener;
        // Returns a fresh RestBean holding either the callback's result or the error type set by
        // the retry handlers.
        return execution(new RestBean<>());
    }

    /**
     * 构建简单操作
     *
     * @param onCallRunListener
     * @return
     */
    public <M extends RestBeanImpl<Object>> M build(OnCallMapListener<Object> onCallRunListener, M value) {
        this.onCallRunListener = onCallRunListener;
        return execution(value);
    }


    /**
     * 操作数据
     *
     * @return
     */
    private <M extends RestBeanImpl<Object>> M execution(M value) {
        try {
            // On a rollback retry these steps are skipped, so the callback receives the same map
            // as the first attempt; an exception retry does not set this flag and so repeats them
            // unless a rollback retry already did.
            if (!rollbackStart) {
                //转换参数类型
                this.conversionParam();
                //验证字段
                this.checkKey();
                //验证字段类型
                this.checkKeyType();
                //转换请求头
                this.conversionHeader();
                //处理其他参数
                this.propsOther();
            }
            if (transaction) {
                // With transactions on but no handler at either level, BUILD_EXCEPTION is written
                // before either handler is used.
                if (restTransactionHandler == null && mainRestTransactionHandler == null) {
                    RestCodeType.BUILD_EXCEPTION.write("未构建RestTransactionHandler实例，无法使用业务");
                }
                if (mainRestTransactionHandler != null) {
                    value.setValue(mainRestTransactionHandler.build(onCallRunListener, this.mapValue));
                } else {
                    value.setValue(restTransactionHandler.build(onCallRunListener, this.mapValue));
                }
            } else {
                value.setValue(onCallRunListener.run(this.mapValue));
            }
        } catch (CustomRollbackException e) {
            // Rollback exceptions spend the rollback budget, while write exceptions carry their
            // own code type into the exception-retry check.
            value = rollbackRetryHandler(value, e);
        } catch (CustomWriteException e) {
            value = exceptionRetryHandler(value, e.getCodeType(), e);
        } catch (Exception e) {
            // A custom onExceptionHandler is asked first; if none is set or it returns null,
            // BuilderToolUtil maps the exception to a code.
            RestCodeImpl restCode = null;
            if (onExceptionHandler != null) {
                restCode = onExceptionHandler.handler(e);
            }
            if (restCode == null) {
                restCode = BuilderToolUtil.exceptionHandler(e);
            }
            //常规抛出异常返回
            value = exceptionRetryHandler(value, restCode, e);
        }
        return value;
    }

    //回滚事务重试操作
    private <M extends RestBeanImpl<Object>> M rollbackRetryHandler(M value, CustomRollbackException e) {
        // Example: with rollbackNumber 2, the first two rollback exceptions decrement it to 1 and
        // then 0 and rerun execution; a third sets ROLLBACK_EXCEPTION on the bean.
        if (rollbackNumber <= 0) {
            //回滚抛出异常返回
            value.setErrorType(RestCodeType.ROLLBACK_EXCEPTION, e);
            //debug输出
            writeLog(RestCodeType.ROLLBACK_EXCEPTION, e);
        } else {
            //开始回滚
            rollbackStart = true;
            rollbackNumber--;
            log.info("业务异常回滚重试调用，当前剩余次数" + rollbackNumber);
            // Recursive: each retry adds a stack frame, and the bean returned by the innermost
            // call becomes the result. With the default of 10 the callback runs at most 11 times.
            value = execution(value);
        }
        return value;
    }

    //异常重试操作
    private <M extends RestBeanImpl<Object>> M exceptionRetryHandler(M value, RestCodeImpl restCode, Exception e) {
        // Retry needs a non-empty code list, a positive remaining count and the exception's code
        // in the list; otherwise the code and exception are set on the bean and logged. Example:
        // codes {500} and count 1, so the first 500 reruns execution and a second 500 is returned
        // as an error.
        if (exceptionRetryCode != null && exceptionRetryCode.length > 0
                && exceptionRetryCount > 0 && Arrays.asList(exceptionRetryCode).contains(restCode.getCode())) {
            exceptionRetryCount--;
            log.info("异常符合重试调用，当前剩余次数" + exceptionRetryCount);
            value = execution(value);
        } else {
            value.setErrorType(restCode, e);
            //debug输出
            writeLog(restCode, e);
        }
        return value;
    }

    private void propsOther() throws Exception {

    }

    /**
     * 转化请求头参数
     */
    private void conversionHeader() throws Exception {
        // Replaces mapValue with whatever RestMapHeaderUtil builds from the request and the
        // current map, applying the checkHeader and splitHeader flags; it runs after the key
        // checks, so those checks see the map before header conversion.
        this.mapValue = RestMapHeaderUtil
                .init(this.httpServletRequest, this.mapValue)
                .setCheckHeader(this.checkHeader)
                .setSplitHeader(this.splitHeader)
                .build();
    }

    //自动转换参数
    private void conversionParam() throws Exception {
        // Runs only when a request was given and no map was supplied; a supplied map is used as is
        // and request parameters are ignored. getParameter returns only the first value of a
        // repeated parameter.
        if (this.httpServletRequest != null && this.mapValue == null) {
            this.mapValue = new HashMap<>();
            Enumeration<String> names = this.httpServletRequest.getParameterNames();
            if (null != names) {
                while (names.hasMoreElements()) {
                    String name = names.nextElement();
                    String value = this.httpServletRequest.getParameter(name);
                    this.mapValue.put(name, value);
                    //判断是否有空的参数，有就掠过
                    if (null == this.mapValue.get(name)
                            || "".equals(this.mapValue.get(name))) {
                        // Null or empty-string values are dropped, so a parameter sent as name=
                        // counts as absent for checkKey and checkKeyType.
                        this.mapValue.remove(name);
                    }
                }
            }
        }
    }

    //校验必填字段
    private void checkKey() throws Exception {
        //所有字段都存在时才通过校验
        if (this.arrKey == null || this.arrKey.length == 0) {
            return;
        }
        boolean keyCorrect = false;
        // A null map fails the check whenever keys are configured, because keyCorrect stays false.
        if(this.mapValue != null) {
            for (int i = 0; i < this.arrKey.length; i++) {
                String key = this.arrKey[i];
                if (!this.mapValue.containsKey(key)) {
                    break;
                }
                // keyCorrect becomes true only when the loop reaches the last key without
                // breaking, and a present key with a null value still counts. Example: keys
                // {id,name} with map {id} breaks at name and fails.
                if (i == this.arrKey.length-1) {
                    keyCorrect = true;
                }
            }
        }
        if (!keyCorrect) {
            RestCodeType.PARAMETER_EXCEPTION.write();
        }
    }

    //校验字段类型
    private void checkKeyType() throws Exception {
        //每项格式为{key, 类型..., "null"(允许空值)}
        if (this.arrTypeKey == null || this.arrTypeKey.length == 0) {
            return;
        }
        boolean keyCorrect = false;
        Set<String> reviewCorrectKeyList = new LinkedHashSet<>();
        Set<Map<String, Object>> errKeyList = new LinkedHashSet<>();
        if(this.mapValue != null) {
            //逐个审核参数
            forBase:
            for (int i = 0; i < this.arrTypeKey.length; i++) {
                Object[] objArr = this.arrTypeKey[i];
                if (objArr .length > 0) {
                    // objArr[0] must be a String key, and the later elements must be Class objects
                    // or the string "null"; anything else fails the casts below.
                    String key = (String) objArr[0];
                    boolean allowNull = false;
                    // allowNull is decided up front from any "null" marker after the key, wherever
                    // it appears in the row.
                    for (int m = 1; m < objArr.length; m++) {
                        Object object = objArr[m];
                        if (object.equals("null")) {
                            allowNull = true;
                            break;
                        }
                    }
                    // A missing required key records a 空值异常 entry and ends the whole scan, since
                    // this break leaves the outer loop.
                    if (!this.mapValue.containsKey(key) && !allowNull) {
                        Map<String, Object> errMap = new HashMap<>();
                        errMap.put("key", key);
                        errMap.put("value", "空值异常");
                        errKeyList.add(errMap);
                        break;
                    }
                    Object value = this.mapValue.get(key);
                    if (value != null) {
                        forSon:
                        //对其他参数进行过审
                        for (int m = 1; m < objArr.length; m++) {
                            // When a trailing "null" marker is reached, no type before it matched,
                            // so the scan ends as a failure.
                            if (objArr[m].equals("null")) {
                                if (m == objArr.length - 1) {
                                    break forBase;
                                } else {
                                    reviewCorrectKeyList.add(key);
                                }
                            } else {
                                Class type = (Class) objArr[m];
                                // isInstance accepts subclasses, and values taken from request
                                // parameters are Strings. Example: {"age", Integer.class} against
                                // "18" records the mismatch and fails.
                                if (type.isInstance(value)) {
                                    //这一条参数进行完毕
                                    reviewCorrectKeyList.add(key);
                                    break forSon;
                                } else {
                                    Map<String, Object> errMap = new HashMap<>();
                                    errMap.put("key", key);
                                    errMap.put("value", value);
                                    errMap.put("valueType", value.getClass());
                                    errKeyList.add(errMap);
                                }
                                // Reaching the last Class without a match ends the whole scan as a
                                // failure; earlier mismatches are recorded but do not stop the
                                // next type from being tried.
                                if (m == objArr.length - 1) {
                                    System.out.println("参数检测:对象未匹配到");
                                    break forBase;
                                }
                            }
                        }
                    } else if (!allowNull) {
                        // A null value without the "null" marker fails the scan.
                        break;
                    } else {
                        // A null value that is allowed is reported as passed, with a (null) suffix
                        // on the key.
                        reviewCorrectKeyList.add(key + "(null)");
                    }
                    // As in checkKey, the check passes only when the last row is reached without
                    // any break out of forBase.
                    if (i == this.arrTypeKey.length-1) {
                        keyCorrect = true;
                    }
                }
            }
        }
        if (!keyCorrect) {
            // The message lists passed keys and mismatch details in insertion order, because both
            // collections are LinkedHashSets.
            RestCodeType.PARAMETER_EXCEPTION.write("参数审核异常\n过审参数:  " + reviewCorrectKeyList.toString() + "\n异常参数:  " + errKeyList.toString());
        }
    }

    /**
     * 写入日志
     *
     * @param codeType
     * @param e
     */
    private void writeLog(RestCodeImpl codeType, Exception e) {
        if (onWriteListener != null && BuilderCoreProperties.getInstance().getRestfulBody().isRestMapDebug()) {
            onWriteListener.write(codeType, e);
        } else {
            e.printStackTrace();
        }
    }
}
