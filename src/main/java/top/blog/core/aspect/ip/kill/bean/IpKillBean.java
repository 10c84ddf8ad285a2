/*
 * Lombok data holder for one IP's visit count, time window and blocked flag.
 */
package top.blog.core.aspect.ip.kill.bean;

import lombok.Data;

@Data
public class IpKillBean
{
    //ip
    private String ip;
    //开始时间
    private long startTime;
    //访问次数
    private int visitCount;
    //结束时间
    private long endTime;
    //是否封死
    private boolean isKill;
}
