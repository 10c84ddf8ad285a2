/*
 * Checks that the library is wired into the consumer application: the success code reads 200 and
 * "OK", and each of the four aspects and the global exception handler is registered exactly once.
 */
package top.blog.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import top.blog.core.aspect.frog.FrogAspect;
import top.blog.core.aspect.ip.kill.IpKillAspect;
import top.blog.core.aspect.ip.limit.IpLimitAspect;
import top.blog.core.aspect.toad.ToadAspect;
import top.blog.core.config.RestCodeType;
import top.blog.core.configuration.BuilderGlobalExceptionHandler;

class CoreAutoConfigurationTest extends ConsumerTest {

    @Autowired
    ApplicationContext context;

    @Test
    void libraryIsAutoConfiguredWithTheApplicationsCodes() {
        assertEquals(200, RestCodeType.SUCCESS.getCode());
        assertEquals("OK", RestCodeType.SUCCESS.getMessage());
        for (Class<?> type : new Class<?>[]{ToadAspect.class, FrogAspect.class, IpKillAspect.class, IpLimitAspect.class, BuilderGlobalExceptionHandler.class}) {
            // A count of zero fails the same way as a count of two, and the class name passed as
            // the message identifies which type failed.
            assertEquals(1, context.getBeanNamesForType(type).length, type.getName());
        }
    }
}
