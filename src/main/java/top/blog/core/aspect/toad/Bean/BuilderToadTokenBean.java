package top.blog.core.aspect.toad.Bean;

import top.blog.core.aspect.frog.Bean.BuilderFrogTokenBean;

/**
 * Toad的密钥集合：本地端与服务端
 */
public class BuilderToadTokenBean extends BuilderFrogTokenBean {
}
