/*
 * Drives the IP limit and kill aspects through calls on MockMvc. Each test gets its own block of
 * 127.0.x addresses, so counts kept in the shared application context do not leak between tests.
 * It covers the per-IP limit, concurrent callers, the ban across kill handlers with the mode
 * handler exempt, and the notices sent to the injected KillCache.
 */
package top.blog.consumer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class IpAspectTest extends ConsumerTest {

    @Autowired
    TestApplication.KillCache killCache;

    private int code(String url, String ip) throws Exception {
        // The post-processor changes only the remote address, so each call appears to come from
        // ip.
        return call(get(url).with(request -> {
            request.setRemoteAddr(ip);
            return request;
        })).getIntValue("code");
    }

    @Test
    void limitRefusesTheCallAfterValueForThatIpOnly() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(200, code("/limit", "127.0.1.1"));
        }
        assertEquals(30000, code("/limit", "127.0.1.1"));
        assertEquals(200, code("/limit", "127.0.1.2"));
    }

    @Test
    void concurrentCallsFromOneIpStillStopAtTheLimit() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(16);
        try {
            for (int round = 0; round < 50; round++) {
                String ip = "127.0.4." + round;
                // The latch holds all 16 tasks until countDown, so they reach /limit together for
                // a fresh address in each of the 50 rounds.
                CountDownLatch start = new CountDownLatch(1);
                List<Future<Integer>> codes = new ArrayList<>();
                for (int i = 0; i < 16; i++) {
                    codes.add(pool.submit(() -> {
                        start.await();
                        return code("/limit", ip);
                    }));
                }
                start.countDown();
                int passed = 0;
                for (Future<Integer> code : codes) {
                    passed += code.get() == 200 ? 1 : 0;
                }
                // Exactly three 200s per address shows that simultaneous calls neither lose counts
                // nor let extra calls through.
                assertEquals(3, passed, ip);
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void killBansTheIpOnEveryKillHandlerButAModeOne() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(200, code("/kill", "127.0.2.1"));
        }
        // The fourth call is the first refused, with 30100, and the ban then also refuses
        // /kill/other for that address.
        assertEquals(30100, code("/kill", "127.0.2.1"));
        assertEquals(30100, code("/kill/other", "127.0.2.1"));
        assertEquals(200, code("/kill/mode", "127.0.2.1"));
        assertEquals(200, code("/kill", "127.0.2.2"));
    }

    @Test
    void killCacheIsToldAtStartAndAtEachBan() throws Exception {
        assertTrue(killCache.started);
        for (int i = 0; i < 4; i++) {
            code("/kill", "127.0.3.1");
        }
        // The fourth call triggers the ban, and the last recorded notice pairs "path:ip" with the
        // bare ip.
        assertArrayEquals(new String[]{"/kill:127.0.3.1", "127.0.3.1"}, killCache.kills.get(killCache.kills.size() - 1));
    }
}
