/*
 * Reads classpath resources through Spring's ClassPathResource and binds JSON files to a given
 * type with fastjson. getJsonResources opens the stream via getResources, parses it and closes it,
 * logging any close failure. getJsonCacheResources puts a process-wide map in front of that, so a
 * path already cached is not read again.
 */
package top.blog.core.util;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * @Description resources资源加载工具类
 */
public class ResourcesLoaderUtil {
    private static final Logger log = LoggerFactory.getLogger(ResourcesLoaderUtil.class);
    /**
     * Keyed by resource path only, not by type: later calls receive whatever object was first
     * stored for a path, and the unchecked cast fails at the caller if it asks for a different
     * type. Entries are never removed.
     */
    private static ConcurrentMap<String, Object> jsonMap = new ConcurrentHashMap<>();

    /**
     * 读取resources文件下指定文件流
     *
     * @param resourcesPath
     * @return
     */
    public static InputStream getResources(String resourcesPath) throws Exception {
        // Throws if the path is not on the classpath; the caller owns the returned stream and must
        // close it.
        return new ClassPathResource(resourcesPath).getInputStream();
    }

    /**
     * 通过json文件加载到实体Bean中
     *
     * @param resourcesPath
     * @param type
     * @param <V>
     * @return
     * @throws Exception
     */
    public static <V> V getJsonResources(String resourcesPath, Class<V> type) throws Exception {
        InputStream resources = getResources(resourcesPath);
        //获取json
        V json = JSON.parseObject(resources, type);
        try {
            resources.close();
        } catch (Exception e) {
            e.printStackTrace();
            log.error("流体关闭异常：getJsonResources", e);
        }
        return json;
    }

    /**
     * 通过json文件加载到实体Bean中。永久缓存
     *
     * @param resourcesPath
     * @param type
     * @param <V>
     * @return
     * @throws Exception
     */
    public static <V> V getJsonCacheResources(String resourcesPath, Class<V> type) throws Exception {
        if (jsonMap.containsKey(resourcesPath)) {
            return (V) jsonMap.get(resourcesPath);
        } else {
            V jsonResources = getJsonResources(resourcesPath, type);
            jsonMap.put(resourcesPath, jsonResources);
            return jsonResources;
        }
    }

}
