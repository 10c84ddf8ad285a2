package top.blog.core.aspect.toad.Bean;

import lombok.Data;

@Data
public class ToadBasicBean {
    // Toad 标识
    private String toadKey;
    // 前端签名
    private String toadSign;
    // 数据信息
    private String toadContent;
    // 版本标识
    private Integer toadVersion;
}
