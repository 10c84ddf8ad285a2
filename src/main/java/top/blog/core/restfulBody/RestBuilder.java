package top.blog.core.restfulBody;

import java.util.List;
import java.util.Map;

import top.blog.core.restfulBody.util.RestBeanUtil;
import top.blog.core.restfulBody.util.RestMapUtil;

/**
 * Restful风格Body构建器
 */
public class RestBuilder {
    /**
     * Only the static factory methods below are used; this class is never instantiated.
     */
    private RestBuilder(){}

    /**
     * Other详见 newMapInstance()
     * @param type 泛型类型
     * @return RestBean
     */
    public static<V> RestBeanUtil<String,V> newInstance(Class<V> type) {
        return RestBeanUtil.newInstance(type);
    }

    /**
     * Other详见 newMapInstance()
     * @param <T> Entity对象
     * @param type 泛型类型
     * @return RestBean
     */
    public static<T,V> RestBeanUtil<T,V> newInstance(T value,Class<V> type) {
        return RestBeanUtil.newInstance(value,type);
    }

    /**
     * 此方法的返回参数为Integer，泛型为Entity需使用<br/>
     * {@link RestBuilder#newInstance(Object,Class)}
     * Other详见 newMapInstance()
     * @param <T> Entity对象
     * @return RestBean
     */
    public static<T> RestBeanUtil<T,Integer> newInstance(T value) {
        // The data type is fixed to Integer here. For any other data type, use newInstance(value,
        // type).
        return RestBeanUtil.newInstance(value,Integer.class);
    }

    /**
     * 泛型为String
     * Other详见 newMapInstance()
     * @return RestBean
     */
    public static<V> RestBeanUtil<String,List<V>> newArrayInstance(Class<V> type) {
        return new RestBeanUtil<>();
    }

    /**
     * 泛型为Entity
     * Other详见 newMapInstance()
     * @param <T> Entity对象
     * @param type 泛型类型
     * @return RestBean
     */
    public static<T,V> RestBeanUtil<T,List<V>> newArrayInstance(T value,Class<V> type) {
        return new RestBeanUtil<>(value);
    }

    /**
     * Other详见 newMapInstance()
     * @return RestBean
     */
    public static RestBeanUtil<String, Integer> newInstance() {
        // This creates a builder with no value: the first type is String and the data type is
        // Integer.
        return RestBeanUtil.newInstance();
    }

    /**
     * 以传入的Map创建RestMapUtil
     * @param params 初始Map
     * @param <T> 泛型
     * @return restMapUtil
     */
    public static <T extends Map<String,Object>> RestMapUtil<T> newMapInstance(T params) {
        // The caller's concrete map type T is kept in the returned RestMapUtil.
        return new RestMapUtil<>(params);
    }

    /**
     * Other详见 newMapInstance(Map)
     * @param <T> 泛型
     * @return restMapUtil
     */
    public static <T extends Map<String,Object>> RestMapUtil<T> newMapInstance() {
        return new RestMapUtil<>();
    }
}
