package top.blog.core.aspect.ip.limit.bean;

import top.blog.core.aspect.ip.kill.bean.IpKillBean;

/**
 * IP限流记录：IP、开始时间、访问次数、结束时间
 */
public class IpLimitBean extends IpKillBean {
}
