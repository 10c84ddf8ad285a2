/*
 * Keeps a map from custom keys to REST error codes and exposes the bean statically once the
 * container has run initial(). Until that hook runs, getInstance() returns null.
 */
package top.blog.core.config;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import top.blog.core.restfulBody.implement.RestCodeImpl;

/**
 * 自动化工程配置程序
 */
public class BuilderToolConfig {

    private static BuilderToolConfig instance;
    //Rest异常代码映射
    private Map<String, RestCodeImpl> restCodeMap = new HashMap<>();

    @PostConstruct
    public void initial() {
        // The last bean to be initialised wins the static slot.
        instance = this;
    }

    public static BuilderToolConfig getInstance() {
        return instance;
    }

    /**
     * 添加rest异常
     *
     * @param key 自定义rest key
     * @param code rest异常
     * @return 当前配置对象
     */
    public BuilderToolConfig addExceptionConfig(String key, RestCodeImpl code) {
        // A duplicate key silently replaces the earlier code, and returning this allows chained
        // calls.
        restCodeMap.put(key, code);
        return this;
    }

    /**
     * The live map is returned, so callers' edits change the shared configuration.
     */
    public Map<String, RestCodeImpl> getRestCodeMap() {
        return restCodeMap;
    }
}
