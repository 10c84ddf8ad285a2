/*
 * Drives RestBuilder from a consumer package. The tests cover the field rules declared by BanNull
 * and MustOne on nested beans, the mapping of thrown errors to response codes, retries,
 * optimistic-lock rollback and routing through a transaction handler. Each build call runs a
 * callback on the checked value and wraps the result or failure in a response. Tests compare that
 * response's code with 200, 10000 to 15000 or -2. Some tests change configuration that outlives
 * one builder, such as exception-name mappings and the registered transaction handler. The
 * transaction test puts its handler back in a finally block so later tests still see the injected
 * bean.
 */
package top.blog.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.beans.factory.annotation.Autowired;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import top.blog.core.config.BuilderToolConfig;
import top.blog.core.config.RestCodeType;
import top.blog.core.restfulBody.Bean.RestBean;
import top.blog.core.restfulBody.RestBuilder;
import top.blog.core.restfulBody.annotation.BanNull;
import top.blog.core.restfulBody.annotation.MustOne;
import top.blog.core.restfulBody.config.RestBuilderConfig;
import top.blog.core.restfulBody.implement.RestBeanImpl;
import top.blog.core.util.mybatis.Inspect;

class RestBuilderTest extends ConsumerTest {

    @Autowired
    BuilderToolConfig builderToolConfig;
    @Autowired
    TestApplication.CountingTransaction transaction;

    /** 应用自己的响应体 */
    @Data
    public static class OwnBean<T> implements RestBeanImpl<T> {
        private Integer code;
        private String message;
        private T data;
        private String kind = "own";
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    static class Inner {
        @BanNull
        private String id;
    }

    @Data
    static class Rules {
        @BanNull(min = 2, max = 5)
        private String name = "abc";
        /**
         * asNull lets note stay null: a fresh Rules, with note unset, still answers 200.
         */
        @BanNull(asNull = true)
        private String note;
        @BanNull(appointNumber = {1, 2})
        private Integer kind = 1;
        @BanNull(include = "@", exclude = " ")
        private String mail = "a@b";
        @BanNull(max = 10)
        private Long total = 5L;
        @BanNull(asBean = true)
        private Inner inner = new Inner("x");
        @BanNull(asListBean = true)
        private List<Inner> items = new ArrayList<>(Arrays.asList(new Inner("y")));
        /**
         * Phone is null but email "e" fills the MustOne group. The breach that empties email
         * leaves both blank, so the message names "phone,email".
         */
        @MustOne
        private String phone;
        @MustOne
        private String email = "e";
    }

    @Test
    void userEntityIsCheckedThenAnswered() throws Exception {
        JSONObject user = new JSONObject();
        // A two-character name fits 2..10 and the phone fills the MustOne group, so the first post
        // answers 200 and echoes the name.
        user.put("name", "小蛙");
        user.put("phone", "123");
        JSONObject answer = postJson("/user", user);
        assertEquals(200, answer.getIntValue("code"));
        assertEquals("小蛙", answer.getJSONObject("data").getString("name"));
        // Without name, BanNull fails inside the controller's builder, which answers 13000 with a
        // message naming the field.
        user.remove("name");
        answer = postJson("/user", user);
        assertEquals(13000, answer.getIntValue("code"));
        assertTrue(answer.getString("message").contains("name"), answer.getString("message"));
        // When an OwnBean is given to build, that same type comes back filled with code 200 and
        // the callback result 7; Integer.class types the data.
        OwnBean<Integer> own = RestBuilder.newInstance(new Rules(), Integer.class).build(rules -> 7, new OwnBean<>());
        assertEquals(200, own.getCode());
        assertEquals(7, own.getData());
        // Without a target class the String value still reaches the callback: "7" goes through
        // Integer::valueOf and the data is 7.
        assertEquals(7, RestBuilder.newInstance("7").build(Integer::valueOf).getData());
    }

    @Test
    void banNullAndMustOneRulesStopTheCallback() {
        // Each row pairs the text the message must contain with a mutation that breaks one rule.
        // Name is set to null, to length 1 and to length 6 against 2..5, and kind to 3, outside
        // {1,2}. Mail loses its "@" or gains a space, and total becomes 11, over 10. An Inner
        // without id goes into the bean field or the list, the list is emptied, and both MustOne
        // fields are left blank.
        Object[][] breaches = {
                {"name", (Consumer<Rules>) r -> r.setName(null)},
                {"name", (Consumer<Rules>) r -> r.setName("a")},
                {"name", (Consumer<Rules>) r -> r.setName("abcdef")},
                {"kind", (Consumer<Rules>) r -> r.setKind(3)},
                {"mail", (Consumer<Rules>) r -> r.setMail("ab")},
                {"mail", (Consumer<Rules>) r -> r.setMail("a @b")},
                {"total", (Consumer<Rules>) r -> r.setTotal(11L)},
                {"id", (Consumer<Rules>) r -> r.setInner(new Inner())},
                {"id", (Consumer<Rules>) r -> r.getItems().add(new Inner())},
                {"items", (Consumer<Rules>) r -> r.getItems().clear()},
                {"phone,email", (Consumer<Rules>) r -> r.setEmail("")},
        };
        // Counts callback runs; only the valid build on the next line may raise it.
        AtomicInteger runs = new AtomicInteger();
        assertEquals(200, RestBuilder.newInstance(new Rules()).build(rules -> runs.incrementAndGet()).getCode());
        for (Object[] breach : breaches) {
            // A fresh Rules for each row keeps one breach from leaking into the next.
            Rules rules = new Rules();
            ((Consumer<Rules>) breach[1]).accept(rules);
            RestBean<Integer> answer = RestBuilder.newInstance(rules).build(value -> runs.incrementAndGet());
            assertEquals(13000, answer.getCode(), answer.getMessage());
            assertTrue(answer.getMessage().contains((String) breach[0]), answer.getMessage());
        }
        // A count of 1 after all eleven breaches proves a failed check never reaches the callback.
        assertEquals(1, runs.get());
    }

    @Test
    void errorsMapToCodesAndChosenCodesAreRetried() {
        // ArithmeticException is mapped by name to MAX_SIZE_EXCEPTION. That is why the
        // divide-by-zero builds below answer 15000, while an unmapped IllegalStateException falls
        // back to 10000.
        builderToolConfig.addExceptionConfig("ArithmeticException", RestCodeType.MAX_SIZE_EXCEPTION);
        int zero = 0;
        // The bean and map variants answer the same way. A code thrown through write() keeps its
        // own 14000, and a handler added with addExceptionHandler gives 11000. The name mapping
        // gives 15000, and any other error gives 10000.
        assertEquals(14000, RestBuilder.newInstance().build(v -> { RestCodeType.TOAD_EXCEPTION.write("写出"); return 1; }).getCode());
        assertEquals(11000, RestBuilder.newInstance().addExceptionHandler(e -> RestCodeType.WRONG_REQUEST_EXCEPTION).build(v -> { throw new IllegalStateException(); }).getCode());
        assertEquals(15000, RestBuilder.newInstance().build(v -> 1 / zero).getCode());
        assertEquals(10000, RestBuilder.newInstance().build(v -> { throw new IllegalStateException(); }).getCode());
        assertEquals(14000, RestBuilder.newMapInstance(new HashMap<>()).build(m -> { RestCodeType.TOAD_EXCEPTION.write("写出"); return 1; }).getCode());
        assertEquals(11000, RestBuilder.newMapInstance(new HashMap<>()).addExceptionHandler(e -> RestCodeType.WRONG_REQUEST_EXCEPTION).build(m -> { throw new IllegalStateException(); }).getCode());
        assertEquals(15000, RestBuilder.newMapInstance(new HashMap<>()).build(m -> 1 / zero).getCode());
        assertEquals(10000, RestBuilder.newMapInstance(new HashMap<>()).build(m -> { throw new IllegalStateException(); }).getCode());

        AtomicInteger beanCalls = new AtomicInteger();
        // setExceptionRetry(10000) picks the code to retry, and setExceptionRetryCount(2) allows
        // two retries. Calls 1 and 2 throw and call 3 returns 3, so the data is 3.
        RestBean<Integer> retried = RestBuilder.newInstance().setExceptionRetry(10000).setExceptionRetryCount(2)
                .build(v -> { if (beanCalls.incrementAndGet() < 3) throw new IllegalStateException(); return beanCalls.get(); });
        assertEquals(3, retried.getData());
        AtomicInteger mapCalls = new AtomicInteger();
        RestBean<Object> mapRetried = RestBuilder.newMapInstance(new HashMap<>()).setExceptionRetry(10000).setExceptionRetryCount(2)
                .build(m -> { if (mapCalls.incrementAndGet() < 3) throw new IllegalStateException(); return mapCalls.get(); });
        assertEquals(3, mapRetried.getData());

        AtomicInteger beanTries = new AtomicInteger();
        // updateOptimistic(false) fails the lock on every call. With setRollbackNumber(2) there is
        // one try plus two retries, three tries in all, and then code 12000.
        assertEquals(12000, RestBuilder.newInstance().setRollbackNumber(2).build(v -> { beanTries.incrementAndGet(); return Inspect.updateOptimistic(false); }).getCode());
        assertEquals(3, beanTries.get());
        AtomicInteger mapTries = new AtomicInteger();
        assertEquals(12000, RestBuilder.newMapInstance(new HashMap<>()).setRollbackNumber(2).build(m -> { mapTries.incrementAndGet(); return Inspect.updateOptimistic(false); }).getCode());
        assertEquals(3, mapTries.get());
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void writeListenersLogEachError(CapturedOutput output) {
        RestBuilder.newInstance().build(v -> { throw new IllegalStateException(); });
        RestBuilder.newMapInstance(new HashMap<>()).build(m -> { throw new IllegalStateException(); });
        // Each of the two failed builds, bean and map, must log one line with the configuration
        // logger name and the error text. Splitting the output gives one more piece than there are
        // matches, and " +" allows any padding before the colon.
        assertEquals(2, output.getOut().split("BuilderCoreConfiguration +: 操作异常").length - 1);
    }

    @Test
    void transactionsRunThroughTheNamedOrGivenHandler() {
        // Read first, so increments from earlier tests don't affect the expected before + 2.
        int before = transaction.calls.get();
        // setTransaction() with no argument goes through the registered handler, here the injected
        // bean, once per build.
        assertEquals(200, RestBuilder.newInstance().setTransaction().build(v -> 1).getCode());
        assertEquals(200, RestBuilder.newMapInstance(new HashMap<>()).setTransaction().build(m -> 1).getCode());
        assertEquals(before + 2, transaction.calls.get());
        // A handler passed directly replaces the registered one; this fresh instance counts only
        // the next two builds.
        TestApplication.CountingTransaction given = new TestApplication.CountingTransaction();
        RestBuilder.newInstance().setTransaction(given).build(v -> 1);
        RestBuilder.newMapInstance(new HashMap<>()).setTransaction(given).build(m -> 1);
        assertEquals(2, given.calls.get());
        // With no registered handler, a named transaction answers -2. The finally restores the
        // bean so later builds still find a handler.
        RestBuilderConfig.setTransactionHandler(null);
        try {
            assertEquals(-2, RestBuilder.newInstance().setTransaction().build(v -> 1).getCode());
            assertEquals(-2, RestBuilder.newMapInstance(new HashMap<>()).setTransaction().build(m -> 1).getCode());
        } finally {
            RestBuilderConfig.setTransactionHandler(transaction);
        }
    }
}
