package top.blog.core.aspect.frog.Bean;

import top.blog.core.aspect.toad.Bean.BuilderToadBean;

/**
 * Frog的一个密钥版本，由blog.builder.core.frog.frog-list[n].*绑定
 */
public class BuilderFrogBean extends BuilderToadBean {
}
