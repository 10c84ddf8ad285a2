/*
 * Runs a caller-supplied OnCallBeanListener against an input object and wraps its result or
 * failure in a RestBeanImpl. A build call stores the listener and enters execution. Execution
 * first validates the input's BanNull and MustOne fields by reflection. It then runs the listener
 * directly or through a transaction handler and stores the return value in the bean. Rollback
 * exceptions and listed error codes make execution call itself again while counters last; other
 * failures are mapped to a code, stored in the bean and logged. The counters and rollbackStart are
 * instance state, so retries spent in one build stay spent for a later build on the same instance.
 */
package top.blog.core.restfulBody.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.blog.core.config.RestCodeType;
import top.blog.core.exception.CustomRollbackException;
import top.blog.core.exception.CustomWriteException;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.restfulBody.Bean.RestBean;
import top.blog.core.restfulBody.annotation.BanNull;
import top.blog.core.restfulBody.annotation.MustOne;
import top.blog.core.restfulBody.implement.OnCallBeanListener;
import top.blog.core.restfulBody.implement.OnExceptionHandler;
import top.blog.core.restfulBody.implement.OnWriteListener;
import top.blog.core.restfulBody.implement.RestBeanImpl;
import top.blog.core.restfulBody.implement.RestCodeImpl;
import top.blog.core.restfulBody.transaction.RestTransactionHandler;

/**
 * 集成数据
 *
 * @param <T> 数据源类型
 * @param <V> 返回成功数据类型
 */
public class RestBeanUtil<T, V> {
    private final static Logger log = LoggerFactory.getLogger(RestBeanUtil.class);

    /**
     * Static, so one listener is shared by every instance; writeLog uses it only when
     * restBeanDebug is enabled.
     */
    private static OnWriteListener onWriteListener;
    /**
     * Static default shared by all instances; used for transactional runs only when no
     * per-instance handler was given.
     */
    private static RestTransactionHandler restTransactionHandler;
    /**
     * Per-instance handler from setTransaction(handler); it takes precedence over the static one.
     */
    private RestTransactionHandler mainRestTransactionHandler;
    private OnCallBeanListener<T, V> onCallRunListener;
    private T analyticalData;

    /**
     * Remaining rollback retries, decremented on each retry and never reset; with 10 the listener
     * can run 11 times before ROLLBACK_EXCEPTION is recorded.
     */
    private int rollbackNumber = 10;
    /**
     * Set once the first rollback retry starts, so later runs skip input validation.
     */
    private boolean rollbackStart = false;
    private boolean transaction = false;

    private OnExceptionHandler onExceptionHandler;
    /**
     * Remaining retries for listed codes; like rollbackNumber it is spent over the instance's
     * whole lifetime.
     */
    private int exceptionRetryCount = 1;
    /**
     * Codes that qualify for a retry; null or empty disables code-based retries.
     */
    private Integer[] exceptionRetryCode;

    public RestBeanUtil() {
    }

    public RestBeanUtil(T t) {
        this.analyticalData = t;
    }

    public static void setOnWriteListener(OnWriteListener listener) {
        onWriteListener = listener;
    }

    public static void setRestTransactionHandler(RestTransactionHandler handler) {
        restTransactionHandler = handler;
    }

    /**
     * 无入参，指定返回类型
     *
     * @param vClass class
     * @param <V>    类型
     * @return RestBeanUtil
     */
    public static <V> RestBeanUtil<String, V> newInstance(Class<V> vClass) {
        // vClass only fixes V for the compiler and is not kept; with no input data, validation is
        // skipped on build.
        return new RestBeanUtil<>();
    }

    /**
     * 无入参默认返回int
     *
     * @return RestBeanUtil 实例对象
     */
    public static RestBeanUtil<String, Integer> newInstance() {
        return new RestBeanUtil<>();
    }

    /**
     * 只传入参
     *
     * @param value  传入参
     * @param <T>    传入参类型
     * @return RestBeanUtil 实例对象
     */
    public static <T> RestBeanUtil<T, Integer> newInstance(T value) {
        return new RestBeanUtil<>(value);
    }

    /**
     * @param value  传入参
     * @param vClass 输出参
     * @param <T>    传入参类型
     * @param <V>    输出参类型
     * @return RestBeanUtil 实例对象
     */
    public static <T, V> RestBeanUtil<T, V> newInstance(T value, Class<V> vClass) {
        // value becomes analyticalData and is validated on build; vClass is not used at runtime.
        return new RestBeanUtil<>(value);
    }

    /**
     * Result goes into a new RestBean; the given listener replaces any earlier one.
     */
    public RestBean<V> build(OnCallBeanListener<T, V> onCallRunListener) {
        this.onCallRunListener = onCallRunListener;
        return execution(new RestBean<>());
    }

    /**
     * Lets the caller supply its own RestBeanImpl subclass; the passed object itself is filled and
     * returned, including on retry paths.
     */
    public <M extends RestBeanImpl<V>> M build(OnCallBeanListener<T, V> onCallRunListener, M m) {
        this.onCallRunListener = onCallRunListener;
        return execution(m);
    }

    /**
     * 设置回滚重试次数，默认10次
     *
     * @param rollbackNumber 重试次数
     * @return RestBeanUtil 实例对象
     */
    public RestBeanUtil<T, V> setRollbackNumber(int rollbackNumber) {
        // Zero or negative means the first rollback exception is recorded at once, with no retry.
        this.rollbackNumber = rollbackNumber;
        return this;
    }

    /**
     * 集成中执行事务
     *
     * @return RestBeanUtil 构建器
     */
    public RestBeanUtil<T, V> setTransaction() {
        // With no instance handler, execution relies on the static handler set through
        // setRestTransactionHandler.
        this.transaction = true;
        return this;
    }

    /**
     * 集成中执行事务
     *
     * @param transaction 指定事务处理器
     * @return RestBeanUtil 构建器
     */
    public RestBeanUtil<T, V> setTransaction(RestTransactionHandler transaction) {
        this.transaction = true;
        this.mainRestTransactionHandler = transaction;
        return this;
    }

    /**
     * 添加异常处理
     *
     * @param onExceptionHandler 回调函数
     * @return RestBeanUtil 构建器
     */
    public RestBeanUtil<T, V> addExceptionHandler(OnExceptionHandler onExceptionHandler) {
        this.onExceptionHandler = onExceptionHandler;
        return this;
    }

    /**
     * 异常重试指定的状态码
     *
     * @param code 状态码
     * @return RestBeanUtil 构建器
     */
    public RestBeanUtil<T, V> setExceptionRetry(int code) {
        // Replaces any earlier code list rather than adding to it.
        this.setExceptionRetry(new Integer[]{code});
        return this;
    }

    /**
     * 异常重试指定的状态码
     *
     * @param code 状态码组
     * @return RestBeanUtil 构建器
     */
    public RestBeanUtil<T, V> setExceptionRetry(Integer[] code) {
        this.exceptionRetryCode = code;
        return this;
    }

    /**
     * 设置异常重试次数
     * 注意：不设置该值，默认为1次
     *
     * @param count 重试次数
     * @return RestBeanUtil 构建器
     */
    public RestBeanUtil<T, V> setExceptionRetryCount(int count) {
        // Zero or negative disables code retries even when codes are listed.
        this.exceptionRetryCount = count;
        return this;
    }

    private <M extends RestBeanImpl<V>> M execution(M m) {
        try {
            // Validation runs on the first attempt and on code-based retries, but not after a
            // rollback retry has set rollbackStart; null input skips it.
            if (analyticalData != null && !rollbackStart) {
                checkNotEmptyBean(analyticalData);
            }
            if (transaction) {
                // Reports a build error through RestCodeType when neither a per-instance nor a
                // static handler exists.
                if (restTransactionHandler == null && mainRestTransactionHandler == null) {
                    RestCodeType.BUILD_EXCEPTION.write("未构建RestTransactionHandler实例，无法使用业务");
                }
                // The instance handler wins when both are set; either handler receives the
                // listener and input, and its return value becomes the bean's value.
                if (mainRestTransactionHandler != null) {
                    m.setValue(mainRestTransactionHandler.build(onCallRunListener, analyticalData));
                } else {
                    m.setValue(restTransactionHandler.build(onCallRunListener, analyticalData));
                }

            } else {
                m.setValue(onCallRunListener.run(analyticalData));
            }
        } catch (CustomRollbackException e) {
            // A rollback request re-runs the whole call, including the transaction, while
            // rollbackNumber lasts.
            m = rollbackRetryHandler(m, e);
        } catch (CustomWriteException e) {
            // Write exceptions carry their own code, which decides whether a retry happens.
            m = exceptionRetryHandler(m, e.getCodeType(), e);
        } catch (Exception e) {
            // Other exceptions get a code from the custom handler first, falling back to
            // BuilderToolUtil when there is no handler or it returns null.
            RestCodeImpl restCode = null;
            if (this.onExceptionHandler != null) {
                restCode = this.onExceptionHandler.handler(e);
            }
            if (restCode == null) {
                restCode = BuilderToolUtil.exceptionHandler(e);
            }
            m = exceptionRetryHandler(m, restCode, e);
        }
        return m;
    }

    private <M extends RestBeanImpl<V>> M rollbackRetryHandler(M m, CustomRollbackException e) {
        // Example: with rollbackNumber 1, the first rollback drops it to 0 and re-runs; a second
        // rollback reaches this branch and records ROLLBACK_EXCEPTION on the bean.
        if (rollbackNumber <= 0) {
            m.setErrorType(RestCodeType.ROLLBACK_EXCEPTION, e);
            writeLog(RestCodeType.ROLLBACK_EXCEPTION, e);
        } else {
            this.rollbackStart = true;
            rollbackNumber--;
            log.info("业务异常回滚重试调用，当前剩余次数" + rollbackNumber);
            // Recursion reuses the same bean, so a successful retry overwrites the value; depth is
            // bounded by rollbackNumber.
            m = execution(m);
        }
        return m;
    }

    private <M extends RestBeanImpl<V>> M exceptionRetryHandler(M m, RestCodeImpl restCode, Exception e) {
        // Retries only when a code list exists, retries remain and the code is listed; otherwise
        // the error is recorded on the bean and logged. Example: with codes {500} and count 1, the
        // first 500 retries and the second is recorded.
        if ((this.exceptionRetryCode == null || this.exceptionRetryCode.length <= 0) || this.exceptionRetryCount <= 0 || !Arrays.asList(this.exceptionRetryCode).contains(restCode.getCode())) {
            m.setErrorType(restCode, e);
            writeLog(restCode, e);
        } else {
            exceptionRetryCount--;
            log.info("异常符合重试调用，当前剩余次数" + exceptionRetryCount);
            // Unlike rollback retries this leaves rollbackStart alone, so input validation runs
            // again unless a rollback retry already happened.
            m = execution(m);
        }
        return m;
    }

    /**
     * 验证实体类属性 若有BanNull注解 则不允许属性为空
     *
     * @param o 检查对象
     * @throws Exception 报错返回
     */
    private void checkNotEmptyBean(Object o) throws Exception {
        // Only fields declared on the object's own class are scanned, not inherited ones. BanNull
        // fields are checked one at a time, while MustOne fields are grouped by type and judged
        // after the loop.
        Class<?> aClass = o.getClass();
//        获取对象的所有属性
        Field[] fs = aClass.getDeclaredFields();
        // Each list holds a Boolean at index 0, followed by names of empty members. Example: type
        // 1 fields a=null then b="x" give [false,"a"] then [true]; a=null and c="" give
        // [false,"a","c"].
        Map<Integer, List<Object>> mustOneMap = new HashMap<>();
//        判断是否存在BanNull注解
        for (Field field : fs) {
//            允许读取私有属性（仅带注解的属性，JDK类的私有属性不可访问）
            if (field.isAnnotationPresent(BanNull.class) || field.isAnnotationPresent(MustOne.class)) {
                // Only annotated fields are made accessible, and only they are read below.
                field.setAccessible(true);
            }
            BanNull banNull = field.getAnnotation(BanNull.class);
            if (banNull != null) {
                String name = field.getName();
                Object object = field.get(o);
                checkBanNullField(banNull, object, name);
            }
//            MustOne注解检验
            MustOne mustOne = field.getAnnotation(MustOne.class);
            if (mustOne != null) {
                String name = field.getName();
                Object object = field.get(o);
                int type = mustOne.type();
                if (mustOneMap.containsKey(type)) {
                    List<Object> list = mustOneMap.get(type);
                    // Once a group holds true, later empty members just append names after it;
                    // index 0 stays true, so the group passes.
                    if (object == null || "".equals(object)) {
                        list.add(name);
                    } else {
                        // A non-empty member drops the collected names, since the group is already
                        // satisfied.
                        list.clear();
                        list.add(true);
                    }
                    mustOneMap.put(type, list);
                } else {
                    List<Object> typeResult = new ArrayList<>();
                    if (object == null || "".equals(object)) {
                        typeResult.add(false);
                        typeResult.add(name);
                    } else {
                        typeResult.add(true);
                    }
                    mustOneMap.put(type, typeResult);
                }
            }
        }
        // Groups are judged only after all fields are seen, so field order does not change the
        // MustOne result.
        checkMustOneField(mustOneMap);
    }

    /**
     * @param mustOneMap 多型对象容器
     * @throws Exception 异常输出
     */
    private void checkMustOneField(Map<Integer, List<Object>> mustOneMap) throws Exception {
        for (Map.Entry<Integer, List<Object>> entry : mustOneMap.entrySet()) {
            List<Object> value = entry.getValue();
            // Index 0 always exists, because every list starts with a Boolean and clear is always
            // followed by add(true).
            boolean result = (boolean) value.get(0);
            if (!result) {
                String msg = "必须有一个值为非空字段：";
                // Joins the empty members' names from index 1 with commas; for example,
                // [false,"a","c"] gives "a,c".
                for (int i = 1; i < value.size(); i++) {
                    String arg = (String) value.get(i);
                    if (i == 1) {
                        msg += arg;
                    } else {
                        msg += ("," + arg);
                    }
                }
                RestCodeType.PARAMETER_EXCEPTION.write(msg);
            }
        }
    }

    private void checkBanNullField(BanNull banNull, Object object, String name) throws Exception {
        String remarks = banNull.message();
        // A null value passes only when asNull is set; otherwise it is reported as a forbidden
        // empty field.
        if (object == null) {
            if (banNull.asNull()) {
                return;
            }
            RestCodeType.PARAMETER_EXCEPTION.write("字段空值(该字段不允许为空):" + name, remarks);
        }
        // asBean validates the nested object recursively and skips every type-specific rule below.
        if (banNull.asBean()) {
            checkNotEmptyBean(object);
            return;
        }
        // In min and max, -10000 means no bound; string bounds apply to the text length.
        if (object instanceof String) {
            String text = (String) object;
            // An empty string is reported whenever min is not 0, including when min is left at
            // -10000.
            if (banNull.min() != 0 && text.length() == 0) {
                RestCodeType.PARAMETER_EXCEPTION.write("文本字段(内容长度为0'):" + name + ",值:" + object, remarks);
            }
            if (banNull.max() != -10000L && text.length() > banNull.max()) {
                RestCodeType.PARAMETER_EXCEPTION.write("文本字段(超长'" + banNull.max() + "'):" + name + ",值:" + object, remarks);
            }
            if (!(banNull.min() == -10000) && text.length() < banNull.min()) {
                RestCodeType.PARAMETER_EXCEPTION.write("文本字段(小于长度'" + banNull.min() + "'):" + name + ",值:" + object, remarks);
            }
            // Every non-empty include entry must occur in the text; empty entries are ignored.
            if (banNull.include().length > 0) {
                for (int i = 0; i < banNull.include().length; i++) {
                    String arg = banNull.include()[i];
                    if (arg.length() > 0 && !text.contains(arg)) {
                        RestCodeType.PARAMETER_EXCEPTION.write("文本字段(不包含特殊字符'" + arg + "'):" + name + ",值:" + object, remarks);
                    }
                }
            }
            // No non-empty exclude entry may occur in the text.
            if (banNull.exclude().length > 0) {
                for (int i = 0; i < banNull.exclude().length; i++) {
                    String arg = banNull.exclude()[i];
                    if (arg.length() > 0 && text.contains(arg)) {
                        RestCodeType.PARAMETER_EXCEPTION.write("文本字段(包含特殊字符'" + arg + "'):" + name + ",值:" + object, remarks);
                    }
                }
            }
        } else if (object instanceof Integer) {
            if (banNull.max() != -10000L && (int) object > banNull.max()) {
                RestCodeType.PARAMETER_EXCEPTION.write("整数字段(超值'" + banNull.max() + "'):" + name + ",值:" + object, remarks);
            }
            if (!(banNull.min() == -10000) && (int) object < banNull.min()) {
                RestCodeType.PARAMETER_EXCEPTION.write("整数字段(小于值'" + banNull.min() + "'):" + name + ",值:" + object, remarks);
            }
            // The value must equal one entry of appointNumber. A match breaks the loop, and
            // reaching the last index without a match builds the allowed list; for example,
            // {1,2,3} with value 5 reports "1,2,3".
            if (banNull.appointNumber().length > 0) {
                for (int i = 0; i < banNull.appointNumber().length; i++) {
                    if (banNull.appointNumber()[i] == (int) object) {
                        break;
                    }
                    if (banNull.appointNumber().length - 1 == i) {
                        String msg = "";
                        for (int m = 0; m < banNull.appointNumber().length; m++) {
                            if (banNull.appointNumber().length - 1 == m) {
                                msg += banNull.appointNumber()[m];
                            } else {
                                msg += banNull.appointNumber()[m] + ",";
                            }
                        }
                        RestCodeType.PARAMETER_EXCEPTION.write("整数字段(不包含指定数值'" + msg + "'):" + name + ",值:" + object, remarks);
                    }
                }
            }
        } else if (object instanceof Long) {
            // Long, Double and Float values only get the min and max bounds.
            if (banNull.max() != -10000L && (long) object > banNull.max()) {
                RestCodeType.PARAMETER_EXCEPTION.write("长整数字段(超值'" + banNull.max() + "'):" + name + ",值:" + object, remarks);
            }
            if (!(banNull.min() == -10000) && (long) object < banNull.min()) {
                RestCodeType.PARAMETER_EXCEPTION.write("长整数字段(小于值'" + banNull.min() + "'):" + name + ",值:" + object, remarks);
            }
        } else if (object instanceof Double) {
            if (banNull.max() != -10000L && (double) object > banNull.max()) {
                RestCodeType.PARAMETER_EXCEPTION.write("双精度浮点字段(超值'" + banNull.max() + "'):" + name + ",值:" + object, remarks);
            }
            if (!(banNull.min() == -10000) && (double) object < banNull.min()) {
                RestCodeType.PARAMETER_EXCEPTION.write("双精度浮点字段(小于值'" + banNull.min() + "'):" + name + ",值:" + object, remarks);
            }
        } else if (object instanceof Float) {
            if (banNull.max() != -10000L && (float) object > banNull.max()) {
                RestCodeType.PARAMETER_EXCEPTION.write("双精度浮点字段(超值'" + banNull.max() + "'):" + name + ",值:" + object, remarks);
            }
            if (!(banNull.min() == -10000) && (float) object < banNull.min()) {
                RestCodeType.PARAMETER_EXCEPTION.write("双精度浮点字段(小于值'" + banNull.min() + "'):" + name + ",值:" + object, remarks);
            }
        } else if (object instanceof List) {
            // List bounds apply to the element count.
            if (banNull.max() != -10000L && ((List) object).size() > banNull.max()) {
                RestCodeType.PARAMETER_EXCEPTION.write("集合字段(超值'" + banNull.max() + "'):" + name + ",值:" + object, remarks);
            }
            if (!(banNull.min() == -10000) && ((List) object).size() < banNull.min()) {
                RestCodeType.PARAMETER_EXCEPTION.write("集合字段(小于值'" + banNull.min() + "'):" + name + ",值:" + object, remarks);
            }
            // An empty list is reported unless asNull is set, even when min would allow zero.
            if (((List) object).size() == 0 && !banNull.asNull()) {
                RestCodeType.PARAMETER_EXCEPTION.write("集合字段:" + name + ",无内容，或长度为0", remarks);
            }
            // asListBean validates each element as a bean, recursively.
            if (banNull.asListBean()) {
                for (Object o : (List) object) {
                    checkNotEmptyBean(o);
                }
            }
        }
    }

    private void writeLog(RestCodeImpl codeType, Exception e) {
        // The listener is used only when it is set and restBeanDebug is enabled; otherwise the
        // stack trace goes to standard error.
        if (onWriteListener != null && BuilderCoreProperties.getInstance().getRestfulBody().isRestBeanDebug()) {
            onWriteListener.write(codeType, e);
        } else {
            e.printStackTrace();
        }
    }
}
