/*
 * Limits how often each client IP may call methods annotated with IpKillResource. A before-advice
 * keeps a counting window per request URI plus IP, opened on the first call. Once the count inside
 * a window exceeds the annotation's limit, that entry is banned for the configured hours. Unless
 * the method or the global setting opts out, the same entry is also recorded by IP alone, so the
 * ban reaches every participating annotated endpoint. Both maps live in memory, can be passed to
 * an optional cache bean at startup, and lose expired entries lazily during later requests.
 */
package top.blog.core.aspect.ip.kill;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import top.blog.core.aspect.ip.kill.bean.IpKillBean;
import top.blog.core.aspect.ip.kill.implement.IpKillCacheImpl;
import top.blog.core.config.RestCodeType;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.util.IpUtil;

/**
 * The bean exists only when blog.builder.core.ip.enable-ip-kill-util is set to something other
 * than false; order 1 places this advice ahead of lower-priority aspects.
 */
@Aspect
@Order(1)
@Component
@ConditionalOnProperty(prefix = "blog.builder.core", name = {"ip.enable-ip-kill-util"})
public class IpKillAspect {

    private static final Logger log = LoggerFactory.getLogger(IpKillAspect.class);
    // Keyed by "URI:ip"; each entry holds the current window or ban for one endpoint and one
    // client.
    public ConcurrentMap<String, IpKillBean> concurrentMap = new ConcurrentHashMap<>();
    // Keyed by IP alone; its entries are the same IpKillBean objects stored in concurrentMap, so
    // counts and end times changed through one map show in the other.
    public ConcurrentMap<String, IpKillBean> ipModeMap = new ConcurrentHashMap<>();

    @Autowired(required = false)
    IpKillCacheImpl ipKillCache;
    @Autowired
    BuilderCoreProperties builderCoreProperties;

    @PostConstruct
    public void builder() {
        // Both maps are passed to the cache bean only when caching is allowed and such a bean
        // exists, before any request is advised.
        if (builderCoreProperties.getIp().isAllowKillCache() && ipKillCache != null) {
            ipKillCache.putKillCache(ipModeMap, concurrentMap);
        }
    }

    @Pointcut("@annotation(top.blog.core.aspect.ip.kill.IpKillResource)")
    public void entrance() {
    }

    @Before("entrance()")
    public synchronized void before(JoinPoint joinPoint) throws Exception {
        // Requires a servlet request bound to the current thread; pairing URI with IP in the key
        // counts each endpoint separately.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String ip = IpUtil.getIpAddr(request);
        String requestURI = request.getRequestURI();
        String key = requestURI + ":" + ip;
        String referer = request.getHeader("referer");
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        IpKillResource ipKillResource = methodSignature.getMethod().getAnnotation(IpKillResource.class);
        long time = System.currentTimeMillis();
        boolean mode = ipKillResource.mode();
        // The IP-wide ban is consulted only when neither the method's mode nor the global modeKill
        // setting excludes it; an expired IP entry falls through, after cleanup, to the
        // per-endpoint check.
        if (!mode && !BuilderCoreProperties.getInstance().getIp().isModeKill() && ipModeMap.containsKey(ip)) {//是否开启了全局化封杀机制
            IpKillBean ipKillBean = ipModeMap.get(ip);
            long endTime = ipKillBean.getEndTime();
            ipKillBean.setVisitCount(ipKillBean.getVisitCount() + 1);
            if (time < endTime) {
                RestCodeType.BUSY_IP_KILL.writeOnlyMessage("当前IP：" + ipKillBean.getIp() + "，全部封杀访问次数：" + ipKillResource.value() + "，" +
                        "当前访问次数：" + ipKillBean.getVisitCount() + "，当前封杀时间：" + ((ipKillBean.getEndTime() - time) / 1000) + "秒后；referer：" + referer);
            }
            cleanKillTask(time);//清理全部已经死亡的key
        }
        if (concurrentMap.containsKey(key)) {// 如果当前IP存在
            IpKillBean ipKillBean = concurrentMap.get(key);
            long endTime = ipKillBean.getEndTime();
            // With the defaults (limit 15, window 5 s, ban 720 h), the first call at t opens a
            // window ending at t+5000 ms; calls 2 to 15 inside it only count, and the 16th makes
            // the count 16, over the limit.
            if (time < endTime) {//如果还在活动期内，判断次数是否超了
                ipKillBean.setVisitCount(ipKillBean.getVisitCount() + 1);
                concurrentMap.put(key, ipKillBean);
                if (ipKillBean.getVisitCount() > ipKillResource.value()) {
                    // The ban is applied once per entry; later over-limit calls keep counting and
                    // only report the remaining time.
                    if (!ipKillBean.isKill()) {
                        // kill() is a long, so the product is computed in long: 720 h gives
                        // 2,592,000,000 ms, added to the window's end rather than to the current
                        // time.
                        long killTime = ipKillResource.kill() * 1000 * 60 * 60;
                        long endKillTime = ipKillBean.getEndTime() + killTime;
                        ipKillBean.setEndTime(endKillTime);//注入封杀时间
                        ipKillBean.setKill(true);
                        concurrentMap.put(key, ipKillBean);
                        if (!BuilderCoreProperties.getInstance().getIp().isModeKill() && !mode) {
                            ipModeMap.put(ip, ipKillBean);
                        }
                        if (BuilderCoreProperties.getInstance().getIp().isAllowKillCache() && ipKillCache != null) {
                            ipKillCache.toKillCache(key, ip, ipKillBean, request);
                        }
                    }
                    RestCodeType.BUSY_IP_KILL.writeOnlyMessage("当前IP：" + ipKillBean.getIp() + "，封杀访问次数：" + ipKillResource.value() + "，" +
                            "当前访问次数：" + ipKillBean.getVisitCount() + "，当前封杀时间：" + ((ipKillBean.getEndTime() - time) / 1000) + "秒后；referer：" + referer
                    );
                }
                // Any call inside an active window or ban ends here without resetting the entry.
                return;
            }
            // Reached when this entry's window has passed; the purge removes only entries strictly
            // past their end, and this key is overwritten below in any case.
            cleanTask(time);//清理全部已经死亡的key
        }
        // A new window starts at this call with a count of 1 and lasts time() seconds.
        IpKillBean ipKillBean = new IpKillBean();//否则新建一个，从此时开始计时
        ipKillBean.setStartTime(time);
        ipKillBean.setEndTime(time + ipKillResource.time() * 1000);
        ipKillBean.setVisitCount(1);
        ipKillBean.setIp(ip);
        concurrentMap.put(key, ipKillBean);
    }

    private void cleanTask(long time) {
        // ConcurrentHashMap iterators tolerate removal during iteration, so expired entries can be
        // dropped inside the loop.
        for (Map.Entry<String, IpKillBean> mapEntry : concurrentMap.entrySet()) {
            IpKillBean value = mapEntry.getValue();
            if (time > value.getEndTime()) {
                concurrentMap.remove(mapEntry.getKey());
            }
        }
    }

    private void cleanKillTask(long time) {
        for (Map.Entry<String, IpKillBean> mapEntry : ipModeMap.entrySet()) {
            IpKillBean value = mapEntry.getValue();
            if (time > value.getEndTime()) {
                ipModeMap.remove(mapEntry.getKey());
            }
        }
    }
}
