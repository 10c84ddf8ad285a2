/*
 * Carries a key, signature, content and version as one Lombok data bean.
 */
package top.blog.core.aspect.frog.Bean;

import lombok.Data;

@Data
public class FrogBasicBean {
    private String frogKey;
    private String frogSign;
    private String frogContent;
    private Integer frogVersion;
}
