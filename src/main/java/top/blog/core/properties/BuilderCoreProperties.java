/*
 * Binds settings under the blog.builder.core prefix into nested groups: config, restfulBody, toad,
 * frog, ip, the top-level flags and status codes, with Lombok generating the accessors. After
 * binding, initial() stores the bean in a static field so code without injection can read it
 * through getInstance(), which returns null until that has run.
 */
package top.blog.core.properties;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

import lombok.Data;
import top.blog.core.aspect.frog.Bean.BuilderFrogBean;
import top.blog.core.aspect.toad.Bean.BuilderToadBean;
import top.blog.core.config.CoreCodeConfig;

@Data
@ConfigurationProperties(prefix = "blog.builder.core")
public class BuilderCoreProperties {
	/**
	 * Each call to initial() overwrites this field, so with more than one bean the last one
	 * initialised is the one returned.
	 */
	private static BuilderCoreProperties instance;
	
	/**
	 * 默认配置
	 */
	private Config config=new Config();
	
	/**
	 * Rest配置
	 */
	private RestfulBody restfulBody;

	/**
	 * 蟾蜍配置
	 */
	private Toad toad = new Toad();

	/**
	 * 蛙配置
	 */
	private Frog frog = new Frog();

	private Ip ip = new Ip();

	/**
	 * 跨域
	 */
	private boolean allowCross = false;

	/**
	 * 返回类的全限定名
	 */
	private String restWriteUtilClass;

	/**
	 * 默认异常处理器
	 */
	private boolean defaultExceptionHandler = false;

	/**
	 * 状态码
	 */
	@NestedConfigurationProperty
	private CoreCodeConfig coreCodeConfig = new CoreCodeConfig();

	@PostConstruct
	public void initial() {
		instance = this;
	}

	/**
	 * Callers running before the bean is initialised receive null.
	 */
	public static BuilderCoreProperties getInstance() {
		return instance;
	}

	@Data
	public static class Toad {
		private boolean enableToad = false;
		private boolean enableRequest = true;
		private boolean enableResponse = true;
		private boolean enableAutoCheck = false;

		/**
		 * 参数是否有请求体为空的异常提示
		 */
		private boolean enableBodyNullTips = false;

		/**
		 * 全局拦截器
		 */
		private List<BuilderToadBean> toadList = new ArrayList<>();

	}

	@Data
	public static class Frog {
		private boolean enableFrog = false;
		private boolean enableRequest = true;
		private boolean enableResponse = true;
		private boolean enableAutoCheck = false;

		private boolean enableBodyNullTips = false;

		/**
		 * Starts as an empty list, so loops over it need no null check when nothing is configured.
		 */
		private List<BuilderFrogBean> frogList = new ArrayList<>();

	}

	@Data
	public static class Ip {
		private boolean enableIpLimitUtil = false;

		private boolean enableIpKillUtil = false;

		private boolean allowKillCache = true;
		private boolean modeKill = false;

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

	/**
	 * Bound from blog.builder.core.config.aes.* keys. No key or IV is built in: a deployment sets both.
	 */
	@Data
	public static class Config {
		/**
		 * Created eagerly so getAes() is non-null by default, while its two strings stay null
		 * until set.
		 */
		private Aes aes=new Aes();

		@Data
		public static class Aes {
			private String ivParameter;
			private String defaultKey;
		}
	}
}
