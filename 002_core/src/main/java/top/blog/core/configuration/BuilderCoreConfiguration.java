package top.blog.core.configuration;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import top.blog.core.config.BuilderToolConfig;
import top.blog.core.config.CoreCodeConfig;
import top.blog.core.exception.CustomWriteException;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.restfulBody.config.RestBuilderConfig;
import top.blog.core.restfulBody.implement.OnWriteListener;
import top.blog.core.restfulBody.implement.RestCodeImpl;
import top.blog.core.restfulBody.transaction.RestTransactionHandler;

@Slf4j
@Configuration
@EnableConfigurationProperties(BuilderCoreProperties.class)
/**
 * @ConditionalOnClass 当类路径classpath下有指定类的条件下进行自动配置
 */
@ConditionalOnClass(BuilderCoreProperties.class)
public class BuilderCoreConfiguration {

    /**
     * Static so RestCodeType's constants can read it. It is null until startConfiguration runs.
     */
    public static CoreCodeConfig coreCodeConfig;

    @Autowired
    BuilderCoreProperties builderCoreProperties;

    /**
     * Optional; it stays null when no bean with this qualifier exists.
     */
    @Autowired(required = false)
    @Qualifier("BuilderTransactionConfig")
    RestTransactionHandler restTransactionHandler;

    /**
     * @PostConstruct 方法当容器创建（静态代码）和依赖注入（构造方法）完成后执行，用来初始化bean
     */
    @PostConstruct
    public void startConfiguration() {
        // Order matters. Codes come first so anything touching RestCodeType sees them.
        // builderRestfulBody must run before builderTransaction, which calls getRestfulBody()
        // without a null check.
        builderCoreCodeType();//构建系统内部异常
        builderRestfulBody();//配置rest处理程序
        builderTransaction();//配置事务处理程序
    }

    private void builderCoreCodeType() {
        //构建异常
        coreCodeConfig = builderCoreProperties.getCoreCodeConfig();
    }

    private void builderRestfulBody() {
        // A missing section gets a default object so later steps can dereference it.
        if (builderCoreProperties.getRestfulBody() == null)
            builderCoreProperties.setRestfulBody(new BuilderCoreProperties.RestfulBody());
        if (builderCoreProperties.getRestfulBody().isDebug()) {
            //构建建议rest写出异常生成处理程序
            RestBuilderConfig.setOnWriteListener(new OnWriteListener() {
                @Override
                public void write(RestCodeImpl codeType, Exception e) {
                    // allowOnlyMessage is read from the singleton on each call, not captured at
                    // setup. When it is set, logging of a CustomWriteException is delegated to the
                    // exception; otherwise SLF4J logs the full stack trace.
                    if (BuilderCoreProperties.getInstance().getRestfulBody().isAllowOnlyMessage() && e instanceof CustomWriteException)
                        ((CustomWriteException) e).writeLoggerException();
                    else log.error(codeType.getMessage(), e);
                }
            });
            //构建建议rest写出异常生成处理程序
            RestBuilderConfig.setOnMapWriteListener(new OnWriteListener() {
                @Override
                public void write(RestCodeImpl codeType, Exception e) {
                    // Same handling as the listener above, registered through
                    // setOnMapWriteListener.
                    if (BuilderCoreProperties.getInstance().getRestfulBody().isAllowOnlyMessage() && e instanceof CustomWriteException)
                        ((CustomWriteException) e).writeLoggerException();
                    else log.error(codeType.getMessage(), e);
                }
            });
            log.info("RestfulBody自动化工具配置完成...");
        }
    }

    private void builderTransaction() {
        //构建是否开启事务处理程序
        if (builderCoreProperties.getRestfulBody().isEnableTransaction())
            RestBuilderConfig.setTransactionHandler(restTransactionHandler);
    }

    /**
     * A user-declared BuilderToolConfig bean replaces this default.
     */
    @Bean
    @ConditionalOnMissingBean //在IOC容器中缺少该Bean时进行自动注入，防止用户自己生成对象删除该default实现对象
    public BuilderToolConfig builderToolConfig() {
        return new BuilderToolConfig();
    }
}
