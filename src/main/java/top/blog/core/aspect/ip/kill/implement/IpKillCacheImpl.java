package top.blog.core.aspect.ip.kill.implement;

import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;

import top.blog.core.aspect.ip.kill.bean.IpKillBean;

public interface IpKillCacheImpl
{
    /**
     * 存入随机运行的缓存中
     * @param currentKey 当前识别到的key
     * @param currentIp 当前访问的IP
     * @param currentBean 当前次识别到该IP的Bean信息
     * @param request 访问请求
     */
    void toKillCache(String currentKey, String currentIp, IpKillBean currentBean, HttpServletRequest request);

    /**
     * 首次启动回调，可以由该接口获取封锁列表，或者存入黑名单等操作
     * @param killCache 已封锁的IP
     * @param currentCache 当前记录到还没超载的IP
     */
    void putKillCache(ConcurrentMap<String, IpKillBean> killCache, ConcurrentMap<String, IpKillBean> currentCache);
}
