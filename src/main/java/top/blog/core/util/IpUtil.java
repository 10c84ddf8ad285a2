/*
 * Resolves the client address for a servlet request, preferring the forwarding header over the
 * socket address.
 */
package top.blog.core.util;

import javax.servlet.http.HttpServletRequest;

/**
 * @Description 客户端IP工具类
 */
public class IpUtil {

    /**
     * 获取客户端IP：存在X-Forwarded-For时取其第一个地址，否则取请求的来源地址
     *
     * @param request 请求
     * @return IP
     */
    public static String getIpAddr(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        // A header of "a, b" gives "a"; a blank header falls back to getRemoteAddr.
        if (forwarded != null && !forwarded.trim().isEmpty()) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
