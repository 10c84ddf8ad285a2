/*
 * Counts calls to methods annotated with IpLimitResource per request URI and client IP, within a
 * fixed window that starts at the first call, and writes a BUSY_IP_BAN message once the count
 * passes the annotation's value. Counters live in one shared map. When a known key's window has
 * expired, every expired entry is swept and a fresh window starts. The aspect is registered only
 * when ip.enable-ip-limit-util is set, and at order 2 its advice runs before the Toad aspect's.
 */
package top.blog.core.aspect.ip.limit;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import top.blog.core.aspect.ip.limit.bean.IpLimitBean;
import top.blog.core.config.RestCodeType;
import top.blog.core.util.IpUtil;

/**
 * @Description: IP限流切面
 */
@Aspect
@Order(2)
@Component
@ConditionalOnProperty(prefix = "blog.builder.core", name = "ip.enable-ip-limit-util")
public class IpLimitAspect
{

    /**
     * Keyed by "URI:ip", so each endpoint is limited separately for the same IP.
     */
    public ConcurrentMap<String, IpLimitBean> concurrentMap = new ConcurrentHashMap<>();

    @Pointcut("@annotation(top.blog.core.aspect.ip.limit.IpLimitResource)")
    public void entrance(){ }

    /**
     * Synchronized so that the read, increment and write on a bean and the sweep never interleave
     * across requests.
     */
    @Before(value = "entrance()")
    public synchronized void before(JoinPoint joinPoint) throws Exception
    {
        ServletRequestAttributes attributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attributes.getRequest();
        String ip = IpUtil.getIpAddr(request);
        String requestURI = request.getRequestURI();
        String key = requestURI + ":" + ip;
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        IpLimitResource ipLimitResource = method.getAnnotation(IpLimitResource.class);
        long time = System.currentTimeMillis();
        if (concurrentMap.containsKey(key))
        {
            IpLimitBean ipLimitBean = concurrentMap.get(key);
            long endTime = ipLimitBean.getEndTime();
            if (time < endTime)
            {
                ipLimitBean.setVisitCount(ipLimitBean.getVisitCount() + 1);
                concurrentMap.put(key, ipLimitBean);
                // With the default value of 20, the 21st call inside the window is the first one
                // reported. The remaining time is in whole seconds, so 59,500 ms left shows as 59.
                if (ipLimitBean.getVisitCount() > ipLimitResource.value())
                {
                    RestCodeType.BUSY_IP_BAN.writeOnlyMessage("当前IP：" + ipLimitBean.getIp() + "，限制访问次数：" + ipLimitResource.value() + "，当前访问次数：" + ipLimitBean.getVisitCount() + "，当前解禁时间：" + (endTime - time) / 1000 + "秒后");
                }
                return;
            } else
            {
                // The sweep only runs here. Afterwards execution falls through and starts a new
                // window for this key.
                cleanTask(time);
            }
        }
        IpLimitBean ipLimitBean = new IpLimitBean();
        ipLimitBean.setStartTime(time);
        // Converts minutes to milliseconds, so the default time of 1 gives a 60,000 ms window.
        ipLimitBean.setEndTime(time + ipLimitResource.time() * 1000 * 60);
        ipLimitBean.setVisitCount(1);
        ipLimitBean.setIp(ip);
        concurrentMap.put(key, ipLimitBean);
    }

    private void cleanTask(long time)
    {
        for( Map.Entry<String, IpLimitBean> mapEntry : concurrentMap.entrySet() )
        {
            IpLimitBean value = mapEntry.getValue();
            if (time > value.getEndTime())
            {
                // ConcurrentHashMap's iterator allows removal during this loop.
                concurrentMap.remove(mapEntry.getKey());
            }
        }
    }

}
