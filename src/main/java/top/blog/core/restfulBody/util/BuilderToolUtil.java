/*
 * Maps an exception to an error code by matching its fully qualified class name against configured
 * keys, with a default code as fallback.
 */
package top.blog.core.restfulBody.util;

import java.util.Map;

import top.blog.core.config.BuilderToolConfig;
import top.blog.core.config.RestCodeType;
import top.blog.core.restfulBody.implement.RestCodeImpl;

public class BuilderToolUtil  {
    /**
     * 按异常的实际类名匹配配置的错误码，类名包含配置的键即视为匹配<br/>
     * 未匹配时返回OPERATION_EXCEPTION
     * @param e 异常对象
     * @return 转换类型
     */
    public static RestCodeImpl exceptionHandler(Exception e) {
        String key = e.getClass().getName();
        Map<String, RestCodeImpl> restCodeMap = BuilderToolConfig.getInstance().getRestCodeMap();
        for (Map.Entry<String, RestCodeImpl> entry : restCodeMap.entrySet()) {
            // This is a substring test, so the key "Timeout" matches
            // "java.util.concurrent.TimeoutException". When several keys match, the map's
            // iteration order decides which code is returned.
            if (key.contains(entry.getKey()))
                return entry.getValue();
        }
        return RestCodeType.OPERATION_EXCEPTION;
    }
}
