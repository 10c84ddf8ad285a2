/*
 * Reruns a caller-supplied onLockListener while it throws CustomRollbackException, up to a
 * configurable number of retries. newInstance fixes the result type, setRollbackNumber sets the
 * budget, and build calls lock, recursing on each rollback until the call succeeds or the budget
 * reaches zero and ROLLBACK_EXCEPTION is written.
 */
package top.blog.core.restfulBody.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.blog.core.config.RestCodeType;
import top.blog.core.exception.CustomRollbackException;

/**
 * 工具类，进行业务回滚重试操作
 *
 */
public class RestRollbackUtil<T> {

    private static final Logger log = LoggerFactory.getLogger(RestRollbackUtil.class);

    /**
     *
     * 工具类，进行业务回滚重试操作
     */
    private RestRollbackUtil() {
    }

    /**
     * 构建对象，以tClass作为返回类型
     *
     * @param tClass
     * @param <T>
     * @return
     */
    public static <T> RestRollbackUtil<T> newInstance(Class<T> tClass) {
        // tClass only fixes T for the caller and is not stored.
        return new RestRollbackUtil<>();
    }

    /**
     * 构建对象，int作为默认值
     *
     * @return
     */
    public static RestRollbackUtil<Integer> newInstance() {
        return new RestRollbackUtil<>();
    }

    /**
     * Decremented on each retry and never reset, so a later build on the same instance starts with
     * what is left.
     */
    private int rollbackNumber = 10;

    /**
     * 设置重试次数
     *
     * @param rollbackNumber
     * @return
     */
    public RestRollbackUtil<T> setRollbackNumber(int rollbackNumber) {
        this.rollbackNumber = rollbackNumber;
        return this;
    }

    /**
     * 进行操作
     *
     * @param onLockListener
     * @return
     * @throws Exception
     */
    public T build(onLockListener<T> onLockListener) throws Exception {
        T result = null;
        try {
            // Exceptions other than CustomRollbackException propagate to the caller unchanged.
            result = onLockListener.lock();
        } catch (CustomRollbackException e) {
            if (rollbackNumber <= 0) {
                RestCodeType.ROLLBACK_EXCEPTION.write();
            } else {
                // Example: with the default of 10, lock runs at most 11 times before
                // ROLLBACK_EXCEPTION is written.
                rollbackNumber--;
                log.info("业务异常回滚重试调用，当前剩余次数" + rollbackNumber);
                result = build(onLockListener);
            }
        }
        return result;
    }

    public static abstract class onLockListener<T> {
        //操作数据
        public abstract T lock() throws Exception;
    }
}
