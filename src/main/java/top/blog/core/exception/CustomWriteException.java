/*
 * Checked exception that carries a REST status code and logs itself at error level. Each
 * constructor builds the message from the code's text plus an optional detail, and records whether
 * logging should print only that message or the full stack trace. The code defaults to
 * RestCodeType.OPERATION_EXCEPTION when none is given. Callers read it back with getCodeType, then
 * call writeLoggerException to log.
 */
package top.blog.core.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.blog.core.config.RestCodeType;
import top.blog.core.restfulBody.implement.RestCodeImpl;

/**
 * <p>
 * 自定义异常
 * </p>
 *
 */

public class CustomWriteException extends Exception {
    private static final Logger log = LoggerFactory.getLogger(CustomWriteException.class);

    private RestCodeImpl codeType = RestCodeType.OPERATION_EXCEPTION;
    /**
     * False by default, so logging includes the stack trace unless a constructor sets it.
     */
    private boolean onlyMessage = false;

    public CustomWriteException() {
        super("自定义异常(默认)");
    }

    public CustomWriteException(boolean onlyMessage) {
        super("自定义异常(默认)");
        this.onlyMessage = onlyMessage;
    }

    public CustomWriteException(RestCodeImpl codeType) {
        super("自定义异常：" + codeType.getMessage());
        this.codeType = codeType;
    }

    public CustomWriteException(RestCodeImpl codeType, boolean onlyMessage) {
        super("自定义异常：" + codeType.getMessage());
        this.onlyMessage = onlyMessage;
        this.codeType = codeType;
    }

    public CustomWriteException(RestCodeImpl codeType, String msg) {
        super("自定义异常：" + codeType.getMessage() + "，信息:" + msg);
        this.codeType = codeType;
    }

    public CustomWriteException(RestCodeImpl codeType, String msg, boolean onlyMessage) {
        super("自定义异常：" + codeType.getMessage() + "，信息:" + msg);
        this.onlyMessage = onlyMessage;
        this.codeType = codeType;
    }

    public RestCodeImpl getCodeType() {
        return codeType;
    }

    public void writeLoggerException() {
        if (onlyMessage) {
            log.error(getMessage());
        } else {
            log.error("自定义异常：", this);
        }
    }

    public void writeLoggerException(String title) {
        // When onlyMessage is set, the title is joined to the message and no stack trace is
        // logged; otherwise the title becomes the log text with this exception attached.
        if (onlyMessage) {
            log.error(title + "：" + getMessage());
        } else {
            log.error(title, this);
        }
    }

}
