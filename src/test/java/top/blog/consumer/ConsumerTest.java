/*
 * Shared base for the consumer tests that boots the full application context with MockMvc. Its
 * helpers send a request and return the JSON response body as a fastjson object.
 */
package top.blog.consumer;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * 所有测试共用的使用者上下文与请求辅助方法
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ConsumerTest {

    @Autowired
    protected MockMvc mockMvc;

    protected JSONObject call(RequestBuilder request) throws Exception {
        // UTF-8 applies only when the response names no charset, so Chinese messages in an
        // unlabelled body still decode correctly.
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    protected JSONObject postJson(String url, Object body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }
}
