/*
 * Checked exception with no extra state, built either bare or with a plain message.
 */
package top.blog.core.exception;

/**
 * <p>
 * 自定义捕获异常，用于事务回滚。
 * </p>
 *
 */
public class CustomRollbackException extends Exception {

    public CustomRollbackException() {
        super();
    }

    public CustomRollbackException(String msg) {
        super(msg);
    }
}
