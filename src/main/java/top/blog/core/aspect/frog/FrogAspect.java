/*
 * Spring AOP aspect that wraps every method annotated with @FrogResource; it is active only when
 * blog.builder.core.frog.enable-frog is present and not false. Both advices delegate to the
 * FrogBuildConfigImpl bean. Any exception becomes a TOAD_EXCEPTION write, tagged "进参" for the
 * request side or "出参" for the response side.
 */
package top.blog.core.aspect.frog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import top.blog.core.aspect.frog.impl.FrogBuildConfigImpl;
import top.blog.core.config.RestCodeType;
import top.blog.core.restfulBody.implement.RestBeanImpl;

/**
 * @Description: Frog安全传输切面
 */
@Aspect
@Order(10)
@Component
@ConditionalOnProperty(prefix = "blog.builder.core", name = "frog.enable-frog")
public class FrogAspect
{
    @Autowired
    FrogBuildConfigImpl frogBuildConfig;

    @Pointcut("@annotation(top.blog.core.aspect.frog.FrogResource)")
    public void entrance(){ }

    /**
     * @Description: Frog前置解密，解密后写入首个参数传递给下游使用
     */
    @Before(value = "entrance()")
    public void before(JoinPoint joinPoint) throws Exception
    {
        try{
            // The value that before returns is dropped here, so any effect on the call has to come
            // from the implementation itself.
            frogBuildConfig.before(joinPoint);
        }catch (Exception e){
            RestCodeType.TOAD_EXCEPTION.write(e.getMessage(), "进参");
        }
    }

    /**
     * @Description: Frog后置加密，将结果值加密签名后写入
     */
    @AfterReturning(pointcut = "entrance()", returning = "result")
    public void afterReturning(JoinPoint joinPoint, RestBeanImpl result) throws Exception
    {
        // Binding result as RestBeanImpl means this advice runs only for calls whose return value
        // is a RestBeanImpl.
        try{
            frogBuildConfig.afterReturning(result, joinPoint);
        }catch (Exception e){
            RestCodeType.TOAD_EXCEPTION.write(e.getMessage(), "出参");
        }
    }
}
