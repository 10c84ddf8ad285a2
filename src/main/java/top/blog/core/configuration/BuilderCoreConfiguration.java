/*
 * Spring Boot auto-configuration that, once the properties are bound, pushes them into static
 * holders that the RestfulBody tooling reads. At startup it stores the core code config in a
 * static field, installs error-writing listeners when debug is on, and hands the optional
 * transaction handler over when transactions are enabled. It also registers default tool, toad and
 * frog config beans unless the application defines its own. The three startup steps run in a fixed
 * order because the transaction step relies on RestfulBody having already been defaulted to a
 * non-null value.
 */
package top.blog.core.configuration;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import top.blog.core.aspect.frog.FrogBuildConfig;
import top.blog.core.aspect.frog.impl.FrogBuildConfigImpl;
import top.blog.core.aspect.toad.ToadBuildConfig;
import top.blog.core.aspect.toad.impl.ToadBuildConfigImpl;
import top.blog.core.config.BuilderToolConfig;
import top.blog.core.config.CoreCodeConfig;
import top.blog.core.exception.CustomWriteException;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.restfulBody.config.RestBuilderConfig;
import top.blog.core.restfulBody.implement.OnWriteListener;
import top.blog.core.restfulBody.implement.RestCodeImpl;
import top.blog.core.restfulBody.transaction.RestTransactionHandler;

/**
 * 自动化助手配置类
 */
@Configuration
@EnableConfigurationProperties(BuilderCoreProperties.class)
@ConditionalOnClass(BuilderCoreProperties.class)
public class BuilderCoreConfiguration {
    private static final Logger log = LoggerFactory.getLogger(BuilderCoreConfiguration.class);

    @Autowired
    BuilderCoreProperties builderCoreProperties;

    /**
     * Static so code outside the Spring context can read it; it stays null until
     * startConfiguration has run.
     */
    public static CoreCodeConfig coreCodeConfig;

    /**
     * Optional: this field stays null when no bean named BuilderTransactionConfig exists.
     */
    @Autowired(required = false)
    @Qualifier("BuilderTransactionConfig") //按名字加载实体
    RestTransactionHandler restTransactionHandler;

    /**
     * 构建Builder配置内容
     */
    @PostConstruct
    public void startConfiguration(){
        builderCoreCodeType();
        // Must run before builderTransaction, which calls getRestfulBody() without a null check.
        builderRestfulBody();
        builderTransaction();
    }
    
    private void builderCoreCodeType(){
        coreCodeConfig = builderCoreProperties.getCoreCodeConfig();
    }

    private void builderRestfulBody(){
        // Falls back to a default RestfulBody when none was configured, so the isDebug and
        // isEnableTransaction calls that follow cannot hit null.
        if(builderCoreProperties.getRestfulBody() == null){
            builderCoreProperties.setRestfulBody(new BuilderCoreProperties.RestfulBody());
        }
        if(builderCoreProperties.getRestfulBody().isDebug()){
            //初始化RestfulBody类的错误写出监听器
            RestBuilderConfig.setOnWriteListener(new OnWriteListener() {
                @Override
                public void write(RestCodeImpl codeType, Exception e) {
                    // Reads the allow-only-message flag through
                    // BuilderCoreProperties.getInstance() on every write, so a
                    // CustomWriteException logs itself while any other exception is logged with
                    // the code's message.
                    if(BuilderCoreProperties.getInstance().getRestfulBody().isAllowOnlyMessage() && e instanceof CustomWriteException){
                        ((CustomWriteException)e).writeLoggerException();
                    }else{
                        log.error(codeType.getMessage(),e);
                    }
                }
            });
            // The map-style listener applies exactly the same rule as the listener above.
            RestBuilderConfig.setOnMapWriteListener(new OnWriteListener() {
                @Override
                public void write(RestCodeImpl codeType, Exception e) {
                    if(BuilderCoreProperties.getInstance().getRestfulBody().isAllowOnlyMessage() && e instanceof CustomWriteException){
                        ((CustomWriteException)e).writeLoggerException();
                    }else{
                        log.error(codeType.getMessage(),e);
                    }
                }
            });
            log.info("RestfulBody自动化工具配置完成...");
        }
    }

    /**
     * 构建事务机制
     */
    private void builderTransaction(){
        // Listeners and the handler are only installed when their flags are on; otherwise
        // RestBuilderConfig keeps whatever it already held.
        if(builderCoreProperties.getRestfulBody().isEnableTransaction()){
            RestBuilderConfig.setTransactionHandler(restTransactionHandler);
        }
    }

    /**
     * ConditionalOnMissingBean lets an application replace each of these defaults by declaring its
     * own bean of the same type.
     */
    @Bean
    @ConditionalOnMissingBean
    public BuilderToolConfig builderToolConfig(){
        return new BuilderToolConfig();
    }

    @Bean
    @ConditionalOnMissingBean
    public ToadBuildConfigImpl toadBuildConfig(){
        return new ToadBuildConfig();
    }

    @Bean
    @ConditionalOnMissingBean
    public FrogBuildConfigImpl frogBuildConfig(){
        return new FrogBuildConfig();
    }

}
