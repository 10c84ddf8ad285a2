/*
 * Forwards global settings to the static setters of RestBeanUtil and RestMapUtil, so one call
 * configures state shared by all later uses of those utilities. Write listeners are set separately
 * for each utility, while the transaction handler is set on both together.
 */
package top.blog.core.restfulBody.config;

import top.blog.core.restfulBody.implement.OnWriteListener;
import top.blog.core.restfulBody.transaction.RestTransactionHandler;
import top.blog.core.restfulBody.util.RestBeanUtil;
import top.blog.core.restfulBody.util.RestMapUtil;

/**
 * Rest工具配置，可注入实现{@link RestTransactionHandler}的子类
 */
public class RestBuilderConfig {
    /**
     * 设置{@link RestBeanUtil}使用的WriteListener<br/>
     * 可用于记录异常<br/>
     * 
     * @param onWriteListener 写出监听器
     */
    public static void setOnWriteListener(OnWriteListener onWriteListener) {
        RestBeanUtil.setOnWriteListener(onWriteListener);
    }

    /**
     * 设置{@link RestMapUtil}使用的WriteListener<br/>
     * 可用于记录异常<br/>
     * 
     * @param onWriteListener 写出监听器
     */
    public static void setOnMapWriteListener(OnWriteListener onWriteListener) {
        RestMapUtil.setOnWriteListener(onWriteListener);
    }

    /**
     * 设置事务管理器(含BeanUtil与MapUtil)<br/>
     * 
     * @param restTransactionHandler 事务处理器
     */
    public static void setTransactionHandler(RestTransactionHandler restTransactionHandler) {
        // Both utilities get the same handler instance, keeping Bean and Map callbacks under one
        // transaction strategy.
        RestBeanUtil.setRestTransactionHandler(restTransactionHandler);
        RestMapUtil.setRestTransactionHandler(restTransactionHandler);
    }
}
