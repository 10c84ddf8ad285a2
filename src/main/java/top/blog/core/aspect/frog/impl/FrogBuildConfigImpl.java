/*
 * Supplies the shared switches and key lookups for the request/response encryption advice.
 * Implementers provide before and afterReturning. The default methods read the global frog
 * settings from the BuilderCoreProperties singleton and the FrogResource annotation on the advised
 * method. Each switch combines a global flag with the per-method annotation flag. The key getters
 * resolve a version number to a BuilderFrogBean and check its expiry on every call, and the
 * argument helpers expect the request body as the advised method's first parameter.
 */
package top.blog.core.aspect.frog.impl;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

import top.blog.core.aspect.frog.Bean.BuilderFrogBean;
import top.blog.core.aspect.frog.Bean.FrogBasicBean;
import top.blog.core.aspect.frog.FrogResource;
import top.blog.core.config.RestCodeType;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.restfulBody.implement.RestBeanImpl;
import top.blog.core.util.RsaUtil;

public interface FrogBuildConfigImpl {
    /**
     * 在请求方法前进行的动作
     *
     * @param joinPoint
     * @return
     * @throws Exception
     */
    Object before(JoinPoint joinPoint) throws Exception;

    /**
     * 在请求方法后进行的动作
     *
     * @param value
     * @param joinPoint
     * @throws Exception
     */
    void afterReturning(RestBeanImpl<Object> value, JoinPoint joinPoint) throws Exception;

    /**
     * 是否允许请求加密
     *
     * @param joinPoint
     * @return
     */
    default boolean isEnableRequest(JoinPoint joinPoint) {
        // Both the global flag and the annotation's enableRequest must be true; because of
        // short-circuiting, the annotation is read only when the global flag is on. On a method
        // without FrogResource, getResource then returns null.
        return BuilderCoreProperties.getInstance().getFrog().isEnableRequest() && getResource(joinPoint).enableRequest();
    }

    /**
     * 是否允许返回加密
     *
     * @param joinPoint
     * @return
     */
    default boolean isEnableResponse(JoinPoint joinPoint) {
        // Same two-level check as isEnableRequest, applied to the response flags.
        return BuilderCoreProperties.getInstance().getFrog().isEnableResponse() && getResource(joinPoint).enableResponse();
    }

    /**
     * 获取最新的版本号
     *
     * @return
     * @throws Exception
     */
    default int getLatestVersion() throws Exception {
        // Starting at 1 means an empty list, or one whose versions are all 1 or lower, yields 1;
        // for configured versions 1, 3, 2 the loop returns 3.
        int version = 1;
        List<BuilderFrogBean> frogList = BuilderCoreProperties.getInstance().getFrog().getFrogList();
        for (BuilderFrogBean builderFrogBean : frogList) {
            if (builderFrogBean.getVersion() > version) {
                version = builderFrogBean.getVersion();
            }
        }
        return version;
    }

    /**
     * 校准接口是否过期
     *
     * @param expirationTime
     * @throws Exception
     */
    default void expiredCalibration(long expirationTime) throws Exception {
        // Expiry is compared in whole seconds since the epoch, so the current second equal to
        // expirationTime still passes; for example, 1000.9 s truncates to 1000, which does not
        // exceed an expirationTime of 1000.
        long nowTime = (System.currentTimeMillis() / 1000);
        if (nowTime > expirationTime) {
            RestCodeType.TOAD_EXCEPTION.write("版本已过期");
        }
    }

    /**
     * 根据版本号，获取配置类
     *
     * @param version
     * @return
     * @throws Exception
     */
    default BuilderFrogBean getBuilderFrogBean(int version) throws Exception {
        List<BuilderFrogBean> frogList = BuilderCoreProperties.getInstance().getFrog().getFrogList();
        // With no configured entries, a freshly constructed BuilderFrogBean acts as the default,
        // returned only if its own version equals the requested one; otherwise the loop below has
        // nothing to scan and the no-match report follows.
        if (frogList.isEmpty()) {
            BuilderFrogBean bean = new BuilderFrogBean();
            if (bean.getVersion() == version) {
                expiredCalibration(bean.getExpirationTime());
                return bean;
            }
        }
        // The first entry with an equal version wins, so duplicate versions resolve to the
        // earliest in the list, and its expiry is checked before it is returned.
        for (BuilderFrogBean builderFrogBean : frogList) {
            if (builderFrogBean.getVersion() == version) {
                expiredCalibration(builderFrogBean.getExpirationTime());
                return builderFrogBean;
            }
        }
        // Reached when no entry matches; the null return is seen only if this write call returns
        // normally.
        RestCodeType.TOAD_EXCEPTION.write("没有匹配的版本");
        return null;
    }

    /**
     * 获取对称加密的秘钥
     *
     * @param version
     * @return
     * @throws Exception
     */
    default String getAesKey(int version) throws Exception {
        // Each key getter repeats the full lookup and expiry check, so a version that expires
        // between two getter calls fails on the later one.
        return getBuilderFrogBean(version).getAesKey();
    }

    /**
     * 对称加密IV
     *
     * @param version
     * @return
     * @throws Exception
     */
    default String getAesIv(int version) throws Exception {
        return getBuilderFrogBean(version).getAesIv();
    }

    /**
     * 获取响应的非对称公钥
     *
     * @param version
     * @return
     * @throws Exception
     */
    default String getResponsePublicKey(int version) throws Exception {
        return getBuilderFrogBean(version).getResponsePublicKey();
    }

    /**
     * 获取请求的非对称私钥
     *
     * @param version
     * @return
     * @throws Exception
     */
    default String getRequestPrivateKey(int version) throws Exception {
        return getBuilderFrogBean(version).getRequestPrivateKey();
    }
    /**
     * 获取请求签名的非对称公钥
     *
     * @param version
     * @return
     * @throws Exception
     */
    default String getSignRequestPublicKey(int version) throws Exception {
        return getBuilderFrogBean(version).getSignRequestPublicKey();
    }

    /**
     * 获取返回签名的非对称私钥
     *
     * @param version
     * @return
     * @throws Exception
     */
    default String getSignResponsePrivateKey(int version) throws Exception {
        return getBuilderFrogBean(version).getSignResponsePrivateKey();
    }

    /**
     * 获取FrogResource注解配置类
     *
     * @param joinPoint 切面传入参数
     * @return
     */
    default FrogResource getResource(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // Reads the annotation from the method in the join point's signature; the result is null
        // when that method does not carry FrogResource.
        return methodSignature.getMethod().getAnnotation(FrogResource.class);
    }

    /**
     * 是否需要签名的校验
     *
     * @param joinPoint
     * @return
     */
    default boolean isRequestSignFrog(JoinPoint joinPoint) {
        // Signature checking applies whenever the advised call received at least one argument,
        // whatever its type.
        return joinPoint.getArgs() != null && joinPoint.getArgs().length >= 1;
    }

    /**
     * 获取是否需要响应签名校验
     *
     * @param value
     * @return
     */
    default boolean isResponseSignFrog(RestBeanImpl value) {
        // Response signing applies only when the body's data is non-null.
        return value.getData() != null;
    }

    /**
     * 是否允许自动校验
     *
     * @return
     */
    default boolean isEnableAutoCheck() {
        return BuilderCoreProperties.getInstance().getFrog().isEnableAutoCheck();
    }

    //------------------------------------------------------------获取初始化成员---------------------------------------------------------------

    /**
     * 获取请求的第一个参数
     *
     * @param joinPoint 切面传入参数
     * @return
     */
    default FrogBasicBean getFrogRequestBean(JoinPoint joinPoint) {
        // Requires at least one argument and a FrogBasicBean as the first one; otherwise the array
        // access or the cast throws.
        return (FrogBasicBean) joinPoint.getArgs()[0];
    }
    /**
     * 获取请求的第一个参数
     *
     * @param joinPoint 切面传入参数
     * @return
     */
    default Object getFrogRequestObjBean(JoinPoint joinPoint) {
        return joinPoint.getArgs()[0];
    }

    /**
     * 获取rsa工具类
     *
     * @return
     */
    default RsaUtil getRsaUtil() {
        // A new RsaUtil is created on every call rather than shared.
        return new RsaUtil();
    }

    /**
     * 是否启用需要参数提示
     *
     * @return
     */
    default boolean enableBodyNullTips() {
        return BuilderCoreProperties.getInstance().getFrog().isEnableBodyNullTips();
    }
}
