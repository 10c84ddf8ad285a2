/*
 * Holds RSA, signing and AES key strings grouped into local, shared and server sections; Lombok
 * @Data generates accessors, equals, hashCode and toString.
 */
package top.blog.core.aspect.frog.Bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class BuilderFrogTokenBean {
    /**
     * The key0 to key3 defaults are fixed heading strings placed before each group, so they mark
     * sections when the bean is serialized.
     */
    private String key0 = "-------------------------本地端Base64-------------------------";
    private String k1;
    private String k2;
    private String key1 = "-------------------------本地端-------------------------";
    private String rsaPrivateKey;
    private String rsaPrivateIv;
    private String requestPublicKey;
    private String responsePrivateKey;
    private String signRequestPrivateKey;
    private String signResponsePublicKey;
    private String key2 = "-------------------------通用-------------------------";
    private String aesKey;
    private String aesIv;
    private String key3 = "-------------------------服务端-------------------------";
    /**
     * Only these four server-side fields map to hyphenated JSON names through Jackson.
     */
    @JsonProperty("request-private-key")
    private String requestPrivateKey;
    @JsonProperty("response-public-key")
    private String responsePublicKey;
    @JsonProperty("sign-request-public-key")
    private String signRequestPublicKey;
    @JsonProperty("sign-response-private-key")
    private String signResponsePrivateKey;

}
