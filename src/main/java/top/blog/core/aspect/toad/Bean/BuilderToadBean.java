package top.blog.core.aspect.toad.Bean;

import lombok.Data;

/**
 * Toad的一个密钥版本，由blog.builder.core.toad.toad-list[n].*绑定
 */
@Data
public class BuilderToadBean {
    // 版本号
    private int version = 1;
    // 过期时间（秒级时间戳），默认永不过期
    private long expirationTime = Long.MAX_VALUE;
    // 对称加密秘钥
    private String aesKey;
    // 对称加密IV
    private String aesIv;
    // 请求解密私钥
    private String requestPrivateKey;
    // 响应加密公钥
    private String responsePublicKey;
    // 请求签名校验公钥
    private String signRequestPublicKey;
    // 响应签名私钥
    private String signResponsePrivateKey;
}
