/*
 * A Spring Boot application that consumes the library from a package outside it. It supplies two
 * beans the tests read back: a kill cache that records ban callbacks, and a transaction handler
 * registered under the name BuilderTransactionConfig. Both expose public state so tests can check
 * what the library called.
 */
package top.blog.consumer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

import top.blog.core.aspect.ip.kill.bean.IpKillBean;
import top.blog.core.aspect.ip.kill.implement.IpKillCacheImpl;
import top.blog.core.restfulBody.implement.OnCallBeanListener;
import top.blog.core.restfulBody.implement.OnCallMapListener;
import top.blog.core.restfulBody.transaction.RestTransactionHandler;

/**
 * 使用者应用：位于top.blog.core之外，库只经spring.factories自动配置
 */
@SpringBootApplication
public class TestApplication {

    @Bean
    public KillCache killCache() {
        return new KillCache();
    }

    /**
     * Registered under this name; RestBuilderTest counts its calls after setTransaction() with no
     * argument and also reinstalls it directly.
     */
    @Bean("BuilderTransactionConfig")
    public CountingTransaction builderTransactionConfig() {
        return new CountingTransaction();
    }

    /** 记录封杀缓存回调 */
    public static class KillCache implements IpKillCacheImpl {
        /**
         * A copy-on-write list lets tests read recorded bans while requests add to it.
         */
        public final List<String[]> kills = new CopyOnWriteArrayList<>();
        public boolean started;

        @Override
        public void toKillCache(String currentKey, String currentIp, IpKillBean currentBean, HttpServletRequest request) {
            // Keeps only the key and IP of each ban, in call order.
            kills.add(new String[]{currentKey, currentIp});
        }

        @Override
        public void putKillCache(ConcurrentMap<String, IpKillBean> killCache, ConcurrentMap<String, IpKillBean> currentCache) {
            // Only records that the cache-loading callback ran.
            started = true;
        }
    }

    /** 记录经过的次数后直接执行回调 */
    public static class CountingTransaction implements RestTransactionHandler {
        /**
         * Raised once per build, bean or map, before the listener runs, so a build whose listener
         * throws still counts.
         */
        public final AtomicInteger calls = new AtomicInteger();

        @Override
        public <V, T> V build(OnCallBeanListener<T, V> listener, T beanValue) throws Exception {
            calls.incrementAndGet();
            return listener.run(beanValue);
        }

        @Override
        public <T> T build(OnCallMapListener<T> listener, Map<String, Object> mapValue) throws Exception {
            calls.incrementAndGet();
            return listener.run(mapValue);
        }
    }
}
