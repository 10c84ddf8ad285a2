package top.blog.core.restfulBody.transaction;

import java.util.Map;

import top.blog.core.restfulBody.implement.OnCallBeanListener;
import top.blog.core.restfulBody.implement.OnCallMapListener;

/**
 * Rest工具所拥有的事务处理器
 */
public interface RestTransactionHandler {

    /**
     * 针对Bean类型回调的事务处理
     * @param listener 事务的执行回调
     * @param beanValue 传入回调的数据
     * @param <V> 回调的返回类型
     * @param <T> 入参的类型
     * @return 回调的返回值
     */
    <V, T> V build(OnCallBeanListener<T, V> listener, T beanValue) throws Exception;

    /**
     * 针对Map类型回调的事务处理
     * @param listener 事务的执行回调
     * @param mapValue 传入回调的数据
     * @param <T> 回调的返回类型
     * @return 回调的返回值
     */
    <T> T build(OnCallMapListener<T> listener, Map<String, Object> mapValue) throws Exception;
}
