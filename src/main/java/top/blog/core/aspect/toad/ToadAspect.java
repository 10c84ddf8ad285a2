/*
 * Wraps Toad request decryption and response encryption around methods annotated with
 * ToadResource. Both steps go to the injected ToadBuildConfigImpl, and any exception is turned
 * into a TOAD_EXCEPTION write tagged 进参 for input or 出参 for output. Active only when
 * toad.enable-toad is set.
 */
package top.blog.core.aspect.toad;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import top.blog.core.aspect.toad.impl.ToadBuildConfigImpl;
import top.blog.core.config.RestCodeType;
import top.blog.core.restfulBody.Bean.RestBean;

/**
 * @Description: Toad安全传输切面
 */
@Aspect
@Order(9)
@Component
@ConditionalOnProperty(prefix = "blog.builder.core", name = "toad.enable-toad")
public class ToadAspect
{
    private final static Logger log = LoggerFactory.getLogger(ToadAspect.class);

    /**
     * Resolved by type, so the advice delegates to whichever ToadBuildConfigImpl bean the context
     * holds.
     */
    @Autowired
    ToadBuildConfigImpl toadBuildConfig;

    @Pointcut("@annotation(top.blog.core.aspect.toad.ToadResource)")
    public void entrance(){ }

    /**
     * @Description: Toad前置解密，判断请求是否包含Toad的标志，存在标志则解密后组合写入参数传递给下游使用
     * @Param: [joinPoint]
     * @return: void
     */
    @Before(value = "entrance()")
    public void before(JoinPoint joinPoint) throws Exception
    {
        try{
            toadBuildConfig.before(joinPoint);
        }catch (Exception e){
            RestCodeType.TOAD_EXCEPTION.write(e.getMessage(), "进参");
        }
    }

    /**
     * @Description: Toad后置加密，判断是否有Toad标志，如果有则加密传输
     * @Param: [joinPoint, result]
     * @return: void
     * @Desc: 写入结果值
     */
    @AfterReturning(pointcut = "entrance()", returning = "result")
    public void afterReturning(JoinPoint joinPoint, RestBean result) throws Exception
    {
        // Binding the returned value as RestBean limits this advice to methods whose return value
        // is a RestBean. The 5 is the retry budget used when a signature is not 88 characters
        // long.
        try{
            //调用具体实现，签名异常时最多重试5次
            toadBuildConfig.afterReturning(result, joinPoint, 5);
        }catch (Exception e){
            RestCodeType.TOAD_EXCEPTION.write(e.getMessage(), "出参");
        }
    }

}
