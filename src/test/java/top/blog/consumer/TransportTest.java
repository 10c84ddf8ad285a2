/*
 * Round-trips the Toad and Frog encrypted transports through /toad and /frog. Before the first
 * test a fresh key set is generated for each transport. Its server half is added to the version
 * list on the BuilderCoreProperties singleton, and its client half goes to a TransportClient. Both
 * are kept in static fields, so every test shares one configuration. Later tests switch request
 * encryption, response encryption and body tips on the same singleton and restore them in finally.
 */
package top.blog.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import top.blog.core.aspect.frog.Bean.BuilderFrogBean;
import top.blog.core.aspect.frog.Bean.BuilderFrogTokenBean;
import top.blog.core.aspect.frog.util.FrogTokenUtil;
import top.blog.core.aspect.toad.Bean.BuilderToadBean;
import top.blog.core.aspect.toad.Bean.BuilderToadTokenBean;
import top.blog.core.aspect.toad.util.ToadTokenUtil;
import top.blog.core.properties.BuilderCoreProperties;
import top.blog.core.util.field.BeanConversionUtil;

class TransportTest extends ConsumerTest {

    private static TransportClient toad;
    private static TransportClient frog;

    /** 以生成的密钥集合的服务端一半配置版本1，如同toad-list[n].* / frog-list[n].* 所给 */
    @BeforeEach
    void configureVersionOne() throws Exception {
        // BeforeEach runs before every test, but the static check lets the version lists grow only
        // once.
        if (toad == null) {
            BuilderCoreProperties.Toad toadProperties = BuilderCoreProperties.getInstance().getToad();
            BuilderToadTokenBean toadToken = ToadTokenUtil.makeTokenBeanToEncrypt();
            // The entry added here is the one the requests below reach as version 1; versions 2
            // and 9 are refused.
            toadProperties.getToadList().add(BeanConversionUtil.toSuperBean(new BuilderToadBean(), toadToken));
            toad = new TransportClient(toadToken);
            BuilderCoreProperties.Frog frogProperties = BuilderCoreProperties.getInstance().getFrog();
            BuilderFrogTokenBean frogToken = FrogTokenUtil.makeTokenBeanToEncrypt();
            frogProperties.getFrogList().add(BeanConversionUtil.toSuperBean(new BuilderFrogBean(), frogToken));
            frog = new TransportClient(frogToken);
        }
    }

    @Test
    void toadRequestIsDecryptedAndResponseEncrypted() throws Exception {
        // The two client keys start with characters of different parity, so each transport
        // exercises a different branch of seal's key mixing.
        assertRoundTrip("toad", toad, "k7a3b9c2");
    }

    @Test
    void frogRequestIsDecryptedAndResponseEncrypted() throws Exception {
        assertRoundTrip("frog", frog, "7k3a9b2c");
    }

    private void assertRoundTrip(String prefix, TransportClient client, String clientKey) throws Exception {
        JSONObject response = postJson("/" + prefix, client.seal(prefix, clientKey, 1, user()));
        assertEquals(200, response.getIntValue("code"), response.getString("message"));
        // The response data is encrypted too; open checks its signature and must give back the
        // same name and age.
        JSONObject data = client.open(prefix, response.getJSONObject("data"));
        assertEquals("蛙", data.getString("name"));
        assertEquals(3, data.getIntValue("age"));
    }

    @Test
    void badRequestsAreRefusedAndEachDirectionCanBeTurnedOff() throws Exception {
        BuilderCoreProperties properties = BuilderCoreProperties.getInstance();
        for (String prefix : new String[]{"toad", "frog"}) {
            TransportClient client = "toad".equals(prefix) ? toad : frog;
            JSONObject tampered = client.seal(prefix, "k7a3b9c2", 1, user());
            // The signature is taken from sealing a different body, so it no longer matches the
            // cipher and the answer is 14000.
            tampered.put(prefix + "Sign", client.seal(prefix, "k7a3b9c2", 1, "其他").getString(prefix + "Sign"));
            assertEquals(14000, postJson("/" + prefix, tampered).getIntValue("code"), prefix + " 签名");
            // Version 9 is not configured and version 2 is expired, so both answer 14000; a
            // missing version gives a parameter error message.
            assertEquals(14000, postJson("/" + prefix, client.seal(prefix, "k7a3b9c2", 9, user())).getIntValue("code"), prefix + " 未配置版本");
            assertEquals(14000, postJson("/" + prefix, client.seal(prefix, "k7a3b9c2", 2, user())).getIntValue("code"), prefix + " 过期版本");
            JSONObject noVersion = client.seal(prefix, "k7a3b9c2", 1, user());
            noVersion.remove(prefix + "Version");
            assertTrue(postJson("/" + prefix, noVersion).getString("message").contains("加密接口参数异常"), prefix + " 无版本");
        }
        // With request encryption off, plain JSON is accepted. Without a version it falls on the
        // latest, expired version 2. With version 1 the response is still encrypted, and open
        // decrypts it.
        properties.getToad().setEnableRequest(false);
        properties.getFrog().setEnableRequest(false);
        try {
            for (String prefix : new String[]{"toad", "frog"}) {
                JSONObject plain = user();
                //未带版本时用最新的版本2，它已过期
                assertTrue(postJson("/" + prefix, plain).getString("message").contains("版本已过期"), prefix);
                plain.put(prefix + "Version", 1);
                TransportClient client = "toad".equals(prefix) ? toad : frog;
                assertEquals("蛙", client.open(prefix, postJson("/" + prefix, plain).getJSONObject("data")).getString("name"));
            }
        } finally {
            properties.getToad().setEnableRequest(true);
            properties.getFrog().setEnableRequest(true);
        }
        // With response encryption off, a sealed request is still accepted and the data comes back
        // as plain JSON.
        properties.getToad().setEnableResponse(false);
        properties.getFrog().setEnableResponse(false);
        try {
            assertEquals("蛙", postJson("/toad", toad.seal("toad", "k7a3b9c2", 1, user())).getJSONObject("data").getString("name"));
            assertEquals("蛙", postJson("/frog", frog.seal("frog", "k7a3b9c2", 1, user())).getJSONObject("data").getString("name"));
        } finally {
            properties.getToad().setEnableResponse(true);
            properties.getFrog().setEnableResponse(true);
        }
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void bodyNullTipsFollowTheirOwnProperty(CapturedOutput output) throws Exception {
        BuilderCoreProperties properties = BuilderCoreProperties.getInstance();
        // Only the body-null flags are switched on, then both are reset to false. The two
        // empty-body calls must log the tip exactly twice in all.
        properties.getToad().setEnableBodyNullTips(true);
        properties.getFrog().setEnableBodyNullTips(true);
        try {
            call(get("/toad/empty"));
            call(get("/frog/empty"));
        } finally {
            properties.getToad().setEnableBodyNullTips(false);
            properties.getFrog().setEnableBodyNullTips(false);
        }
        assertEquals(2, output.getOut().split("当前接口未设置请求体").length - 1);
    }

    /**
     * One body for every request; round-trip assertions expect this name and age back.
     */
    private static JSONObject user() {
        JSONObject user = new JSONObject();
        user.put("name", "蛙");
        user.put("age", 3);
        return user;
    }
}
