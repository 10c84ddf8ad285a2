/*
 * Tests RestRollbackUtil's retry loop and the Inspect guards. Each guard returns its argument when
 * it passes; otherwise it throws CustomWriteException with a code, or CustomRollbackException for
 * an optimistic-lock failure. The code helper reads the code off the thrown exception.
 */
package top.blog.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import top.blog.core.config.RestCodeType;
import top.blog.core.exception.CustomRollbackException;
import top.blog.core.exception.CustomWriteException;
import top.blog.core.restfulBody.util.RestRollbackUtil;
import top.blog.core.util.mybatis.Inspect;

class RollbackTest extends ConsumerTest {

    @Test
    void rollbackUtilRetriesLockThenAnswersRollback() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        Integer result = RestRollbackUtil.newInstance(Integer.class).setRollbackNumber(2).build(new RestRollbackUtil.onLockListener<Integer>() {
            @Override
            public Integer lock() throws Exception {
                // rollback(0) fails on tries 1 and 2, and try 3 passes 3 through. Two retries are
                // enough, so the result is 3.
                return Inspect.rollback(tries.incrementAndGet() < 3 ? 0 : tries.get());
            }
        });
        assertEquals(3, result);
        // updateOptimistic(0) fails on every try, so one retry runs out and the util throws with
        // 12000.
        assertEquals(12000, code(() -> RestRollbackUtil.newInstance().setRollbackNumber(1).build(new RestRollbackUtil.onLockListener<Integer>() {
            @Override
            public Integer lock() throws Exception {
                return Inspect.updateOptimistic(0);
            }
        })));
    }

    @Test
    void inspectGuardsReturnTheValueOrThrow() throws Exception {
        // 5, true and "x" pass through. insert(0), save(false) and query(null) throw 10000, and
        // custom throws the code it is given.
        assertEquals(5, Inspect.insert(5));
        assertEquals(1, Inspect.save(true));
        assertEquals("x", Inspect.query("x"));
        assertEquals(10000, code(() -> Inspect.insert(0)));
        assertEquals(10000, code(() -> Inspect.save(false, "保存")));
        assertEquals(10000, code(() -> Inspect.query(null)));
        assertEquals(13000, code(() -> Inspect.custom(0, RestCodeType.PARAMETER_EXCEPTION)));
        assertThrows(CustomRollbackException.class, () -> Inspect.updateOptimistic(false));
    }

    /**
     * Fails the test unless the call throws CustomWriteException, then returns that exception's
     * numeric code.
     */
    private static int code(Executable call) {
        return assertThrows(CustomWriteException.class, call).getCodeType().getCode();
    }
}
