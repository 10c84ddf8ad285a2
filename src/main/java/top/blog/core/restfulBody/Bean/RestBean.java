package top.blog.core.restfulBody.Bean;

import lombok.Data;
import top.blog.core.restfulBody.implement.RestBeanImpl;

/**
 * @Description 默认的REST响应体：状态码、响应描述与数据
 */
@Data
public class RestBean<T> implements RestBeanImpl<T> {
    // 状态码
    private Integer code;
    // 响应描述
    private String message;
    // 数据
    private T data;
}
