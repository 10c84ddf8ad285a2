/*
 * Copies HTTP request headers into a parameter map after optionally checking that required headers
 * are present. The constructor or init stores the request and the map, and the setters switch each
 * step on or off. build runs the check first, then the copy, and returns the same map it was
 * given, now filled.
 */
package top.blog.core.restfulBody.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import top.blog.core.config.RestCodeType;

public class RestMapHeaderUtil {
    protected Map<String, Object> mapValue;
    protected HttpServletRequest httpServletRequest;

    /**
     * Both steps are on by default; checkHeaderArr lists headers that must be non-empty, here only
     * token.
     */
    protected boolean checkHeader = true;
    protected boolean splitHeader = true;
    protected String[] checkHeaderArr = {"token"};

    public RestMapHeaderUtil(HttpServletRequest httpServletRequest, Map<String, Object> mapValue) {
        // A null map is replaced by a fresh HashMap, so build can always put into it.
        if (mapValue == null) {
            mapValue = new HashMap<>();
        }
        this.mapValue = mapValue;
        this.httpServletRequest = httpServletRequest;
    }

    public static RestMapHeaderUtil init(HttpServletRequest httpServletRequest, Map<String, Object> mapValue) {
        return new RestMapHeaderUtil(httpServletRequest, mapValue);
    }

    public RestMapHeaderUtil setCheckHeader(boolean check) {
        this.checkHeader = check;
        return this;
    }

    public RestMapHeaderUtil setSplitHeader(boolean split) {
        this.splitHeader = split;
        return this;
    }

    public Map<String, Object> build() throws Exception {
        if (this.checkHeader) {
            checkHeader();
        }
        if (splitHeader && httpServletRequest != null) {
            // 请求头按 名称 → 值 放入参数Map
            Enumeration<String> names = httpServletRequest.getHeaderNames();
            while (names != null && names.hasMoreElements()) {
                String name = names.nextElement();
                // Headers overwrite map entries with the same key; for a repeated header only
                // getHeader's single value is stored.
                mapValue.put(name, httpServletRequest.getHeader(name));
            }
        }
        return mapValue;
    }

    private void checkHeader() throws Exception {
        // A missing request is reported before the loop reads any header.
        if (httpServletRequest == null) {
            RestCodeType.PARAMETER_EXCEPTION.write();
        }
        for (int i = 0; i < checkHeaderArr.length; i++) {
            String key = checkHeaderArr[i];
            String value = httpServletRequest.getHeader(key);
            if (value == null || value.length() == 0) {
                RestCodeType.PARAMETER_EXCEPTION.write();
            }
        }
    }
}
