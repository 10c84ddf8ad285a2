package top.blog.core.aspect.toad.impl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

import top.blog.core.aspect.toad.Bean.BuilderToadBean;
import top.blog.core.aspect.toad.Bean.ToadBasicBean;
import top.blog.core.aspect.toad.ToadResource;
import top.blog.core.config.RestCodeType;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.restfulBody.Bean.RestBean;
import top.blog.core.util.RsaUtil;

/**
 * 一个用于加解密的AOP配置类
 * 基本思路
 * 使用AOP切面编程进行配置
 * 以便可以实现视图返回对象自动加密返回，视图接受参数自动解密
 * <p>
 * 核心内容为视图方法中需要一个 应声明一个ToadBasicBean 作为首个参数。在视图方法中直接return 返回，返回的是一个自定义的 RestBean
 * <p>
 * 当启用加解密时，加解密过程通过视图方法参数中解析ToadBasicBean加解密
 * 通过返回值中的 RestBean 中的 DATA字段加密，并重新赋值
 * <p>
 * 当未启用加解密时，
 * 默认会直接调用方法并返回RestBean，RestBean默认返回内容中，DATA属性直接返回
 * <p>
 * 原理解释：基于AOP切面编程，唯一不可添加AOP的位置是，视图方法的首个参数。
 * 所以默认规定。所有需要接受可能加解密内容的参数直接接受为ToadBasicBean。当不启用加解密时则不处理ToadBasicBean
 */
public interface ToadBuildConfigImpl {

    /**
     * before 参数解密
     *
     * @param joinPoint 切面
     * @throws Exception 异常
     */
    void before(JoinPoint joinPoint) throws Exception;

    /**
     * 返回值加密
     *
     * @param restBean 切面获得的返回值
     * @param retryCount 签名长度异常时的剩余重试次数
     * @throws Exception 异常
     */
    void afterReturning(RestBean<Object> restBean, JoinPoint joinPoint, int retryCount) throws Exception;

    /**
     * 是否启用请求加解密
     *
     * @param joinPoint 切面
     * @return true 启用
     */
    default boolean isEnableRequest(JoinPoint joinPoint) {
        return BuilderCoreProperties.getInstance().getToad().isEnableRequest() && this.getResource(joinPoint).enableRequest();
    }

    /**
     * 是否启用响应加解密
     *
     * @param joinPoint 切面
     * @return true 启用
     */
    default boolean isEnableResponse(JoinPoint joinPoint) {
        return BuilderCoreProperties.getInstance().getToad().isEnableResponse() && this.getResource(joinPoint).enableResponse();
    }

    /**
     * 获得最新版本号
     *
     * @return 版本号
     * @throws Exception
     */
    default int getLatestVersion() throws Exception {
        int version = 1;
        List<BuilderToadBean> toadList = BuilderCoreProperties.getInstance().getToad().getToadList();
        for (BuilderToadBean builderToadBean : toadList) {
            if (builderToadBean.getVersion() > version) {
                version = builderToadBean.getVersion();
            }
        }
        return version;
    }

    /**
     * 验证过期时间
     *
     * @param expirationTime 过期时间
     * @throws Exception
     */
    default void expiredCalibration(long expirationTime) throws Exception {
        long nowTime = System.currentTimeMillis() / 1000L;
        if (nowTime > expirationTime) {
            RestCodeType.TOAD_EXCEPTION.write("版本已过期");
        }
    }

    /**
     * 获取Toad配置实体
     *
     * @param version 版本信息
     * @return 实体
     * @throws Exception
     */
    default BuilderToadBean getBuilderToadBean(int version) throws Exception {
        List<BuilderToadBean> toadList = BuilderCoreProperties.getInstance().getToad().getToadList();
        if (toadList.size() == 0) {
            BuilderToadBean bean = new BuilderToadBean();
            if (bean.getVersion() == version) {
                this.expiredCalibration(bean.getExpirationTime());
                return bean;
            }
        }
        for (BuilderToadBean builderToadBean : toadList) {
            if (builderToadBean.getVersion() == version) {
                this.expiredCalibration(builderToadBean.getExpirationTime());
                return builderToadBean;
            }
        }
        RestCodeType.TOAD_EXCEPTION.write("没有匹配的版本");
        return null;
    }

    /**
     * 获得 AES对称加密的 Key
     *
     * @param version 版本
     * @return Key
     * @throws Exception
     */
    default String getAesKey(int version) throws Exception {
        return this.getBuilderToadBean(version).getAesKey();
    }

    /**
     * 获得 AES对称加密的 IV
     *
     * @param version 版本
     * @return IV
     * @throws Exception
     */
    default String getAesIv(int version) throws Exception {
        return this.getBuilderToadBean(version).getAesIv();
    }

    /**
     * 获得Response的RSA公钥
     *
     * @param version 版本
     * @return 公钥
     * @throws Exception
     */
    default String getResponsePublicKey(int version) throws Exception {
        return this.getBuilderToadBean(version).getResponsePublicKey();
    }

    /**
     * 获得 Request的RSA私钥
     *
     * @param version 版本
     * @return 私钥
     * @throws Exception
     */
    default String getRequestPrivateKey(int version) throws Exception {
        return this.getBuilderToadBean(version).getRequestPrivateKey();
    }

    /**
     * 获得 RSA Request公钥
     *
     * @param version 版本
     * @return 公钥
     * @throws Exception
     */
    default String getSignRequestPublicKey(int version) throws Exception {
        return this.getBuilderToadBean(version).getSignRequestPublicKey();
    }

    /**
     * 获得 RSA Response 私钥
     *
     * @param version 版本
     * @return 私钥
     * @throws Exception
     */
    default String getSignResponsePrivateKey(int version) throws Exception {
        return this.getBuilderToadBean(version).getSignResponsePrivateKey();
    }

    /**
     * 获得该切面视图的注解信息
     *
     * @param joinPoint 切面
     * @return 注解
     */
    default ToadResource getResource(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        return methodSignature.getMethod().getAnnotation(ToadResource.class);
    }

    /**
     * 该请求是否需要参数解密
     *
     * @param joinPoint 切面
     * @return true 需要解密
     */
    default boolean isRequestSignToad(JoinPoint joinPoint) {
        return joinPoint.getArgs() != null && joinPoint.getArgs().length >= 1;
    }

    /**
     * 该返回内容是否需要加密
     *
     * @param value restBean
     * @return true 需要加密
     */
    default boolean isResponseSignToad(RestBean value) {
        return value.getData() != null;
    }

    /**
     * 是否启用自动验证参数是否为空
     *
     * @return 是否自验
     */
    default boolean isEnableAutoCheck() {
        return BuilderCoreProperties.getInstance().getToad().isEnableAutoCheck();
    }

    /**
     * 获得加密参数实体
     *
     * @param joinPoint 切面
     * @return 加密实体
     */
    default ToadBasicBean getToadRequestBean(JoinPoint joinPoint) {
        return (ToadBasicBean) joinPoint.getArgs()[0];
    }

    /**
     * 获得随意实体
     *
     * @param joinPoint 切面
     * @return 任意实体
     */
    default Object getToadRequestObjBean(JoinPoint joinPoint) {
        return joinPoint.getArgs()[0];
    }

    /**
     * 获得 RsaUtil 实体
     *
     * @return 实体
     */
    default RsaUtil getRsaUtil() {
        return new RsaUtil();
    }

    /**
     * 是否启用输出空提示
     *
     * @return true 启用
     */
    default boolean enableBodyNullTips() {
        return BuilderCoreProperties.getInstance().getToad().isEnableBodyNullTips();
    }

}
