/*
 * Covers two ways a code reaches the client as JSON. RestWriteUtil.writeMessage writes straight
 * into a servlet response, and the global handler turns controller exceptions into response
 * bodies. The write test also changes the body class and the cross-origin setting on the
 * BuilderCoreProperties singleton. It restores both in finally so other tests keep the defaults.
 */
package top.blog.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

import top.blog.core.config.RestCodeType;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.restfulBody.util.RestWriteUtil;

class RestResponseTest extends ConsumerTest {

    @Test
    void writeMessageWritesTheCodeAsJson() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        RestWriteUtil.writeMessage(response, RestCodeType.BUSY_IP_BAN);
        JSONObject body = JSON.parseObject(response.getContentAsString(StandardCharsets.UTF_8));
        // BUSY_IP_BAN is written as code 30000, and cross-origin is allowed by default with "*".
        assertEquals(30000, body.getIntValue("code"));
        assertEquals("*", response.getHeader("Access-Control-Allow-Origin"));
        // This response ignores header and content-type changes once it is committed, as a
        // container would.
        response = new MockHttpServletResponse() {
            // 如同Servlet容器：响应提交后不再接受响应头
            @Override
            public void setContentType(String contentType) {
                if (!isCommitted()) super.setContentType(contentType);
            }

            @Override
            public void setHeader(String name, String value) {
                if (!isCommitted()) super.setHeader(name, value);
            }
        };
        // An 8-byte buffer commits the response while the body is written. Both assertions pass
        // only if content type and the cross-origin header are set before writing starts.
        response.setBufferSize(8);
        RestWriteUtil.writeMessage(response, RestCodeType.BUSY_IP_BAN);
        assertEquals("application/json", response.getContentType());
        assertEquals("*", response.getHeader("Access-Control-Allow-Origin"));

        BuilderCoreProperties properties = BuilderCoreProperties.getInstance();
        // Naming OwnBean makes writeMessage build its body from that class; the body's kind "own"
        // shows the switch took effect.
        properties.setRestWriteUtilClass(RestBuilderTest.OwnBean.class.getName());
        properties.getRestfulBody().setAllowCross(false);
        try {
            response = new MockHttpServletResponse();
            RestWriteUtil.writeMessage(response, RestCodeType.PARAMETER_EXCEPTION);
            body = JSON.parseObject(response.getContentAsString(StandardCharsets.UTF_8));
            assertEquals(13000, body.getIntValue("code"));
            assertEquals("own", body.getString("kind"));
            assertNull(response.getHeader("Access-Control-Allow-Origin"));
        } finally {
            properties.setRestWriteUtilClass(null);
            properties.getRestfulBody().setAllowCross(true);
        }
    }

    @Test
    void globalHandlerAnswersEachErrorWithItsCode() throws Exception {
        // Each endpoint fails in its own way. A written code keeps 30000, and an
        // UndeclaredThrowableException is unwrapped to its inner 14000. Malformed JSON and a
        // missing required parameter give 13000, a wrong content type 11000, and an upload size
        // error 15000. An unknown exception answers -1 with a debug message that contains its
        // text.
        assertEquals(30000, call(get("/error/custom")).getIntValue("code"));
        assertEquals(14000, call(get("/error/undeclared")).getIntValue("code"));
        assertEquals(13000, call(post("/user").contentType(MediaType.APPLICATION_JSON).content("{坏")).getIntValue("code"));
        assertEquals(13000, call(get("/error/param")).getIntValue("code"));
        assertEquals(11000, call(post("/user").contentType(MediaType.TEXT_PLAIN).content("x")).getIntValue("code"));
        assertEquals(15000, call(get("/error/upload")).getIntValue("code"));
        JSONObject unknown = call(get("/error/unknown"));
        assertEquals(-1, unknown.getIntValue("code"));
        assertTrue(unknown.getString("message").contains("调试专用：未知"), unknown.getString("message"));
    }
}
