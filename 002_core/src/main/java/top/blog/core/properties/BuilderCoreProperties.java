package top.blog.core.properties;

import javax.annotation.PostConstruct;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

import lombok.Data;
import top.blog.core.config.CoreCodeConfig;

/**
 * 自定义配置:core项目的配置文件
 *
 *
 */
@ConfigurationProperties(prefix = "blog.builder.core")
@Data
public class BuilderCoreProperties {

    /**
     * Set only by initial(), so getInstance() returns null until Spring has initialised this bean.
     */
    private static BuilderCoreProperties instance;

    private Config config = new Config();
    /**
     * No default instance, so this stays null unless the configuration supplies it.
     */
    private RestfulBody restfulBody;
    /**
     * Separate from RestfulBody.allowCross, whose default is true.
     */
    private boolean allowCross = false;

    private String RestWriteUtilClass;

    /**
     * 是否使用默认异常处理器
     */
    private boolean defaultExceptionHandler = false;

    /**
     * Marks this non-inner class as a nested group for configuration metadata.
     */
    @NestedConfigurationProperty
    private CoreCodeConfig coreCodeConfig = new CoreCodeConfig();

    @PostConstruct
    public void initial() {
        BuilderCoreProperties.instance = this;
    }

    public static BuilderCoreProperties getInstance() {
        return instance;
    }

    public BuilderCoreProperties() {
    }

    @Data
    public static class Config {
        private Aes aes = new Aes();

        @Data
        public static class Aes {
            private String ivParameter = "0392039203920300";
            private String defaultKey = "CHANGE_ME_16CHAR";
        }
    }

    @Data
    public static class RestfulBody {
        private boolean debug = true;

        private boolean restMapDebug = true;
        private boolean restBeanDebug = true;
        private boolean apiDebug = false;

        private boolean allowCross = true;
        private boolean enableTransaction = true;
        private boolean allowOnlyMessage = true;

    }
}
