/*
 * Example REST endpoints that wrap each result in a RestBean through RestBuilder or RestMapUtil.
 * They cover checked request bodies, a request-parameter map, Frog and Toad encrypted bodies,
 * token issue, and per-IP limiting and banning. Annotations add the encryption and IP rules around
 * the handlers, so each method body only chooses the data to return.
 */
package top.blog.example;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import lombok.Data;
import lombok.EqualsAndHashCode;
import top.blog.core.aspect.frog.Bean.BuilderFrogTokenBean;
import top.blog.core.aspect.frog.Bean.FrogBasicBean;
import top.blog.core.aspect.frog.FrogResource;
import top.blog.core.aspect.frog.util.FrogTokenUtil;
import top.blog.core.aspect.ip.kill.IpKillResource;
import top.blog.core.aspect.ip.limit.IpLimitResource;
import top.blog.core.aspect.toad.Bean.BuilderToadTokenBean;
import top.blog.core.aspect.toad.Bean.ToadBasicBean;
import top.blog.core.aspect.toad.ToadResource;
import top.blog.core.aspect.toad.util.ToadTokenUtil;
import top.blog.core.restfulBody.Bean.RestBean;
import top.blog.core.restfulBody.RestBuilder;
import top.blog.core.restfulBody.annotation.BanNull;
import top.blog.core.restfulBody.annotation.MustOne;
import top.blog.core.restfulBody.util.RestMapUtil;

@RestController
public class ExampleController {

    @Data
    public static class User {
        @BanNull(min = 2, max = 20)
        private String name;
        @MustOne
        private String phone;
        @MustOne
        private String email;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class ToadUser extends ToadBasicBean {
        private String name;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class FrogUser extends FrogBasicBean {
        private String name;
    }

    @PostMapping("/user")
    public RestBean<User> user(@RequestBody User user) {
        // The identity lambda returns the value that build passes in as the data, so the handler
        // adds nothing of its own.
        return RestBuilder.newInstance(user, User.class).build(value -> value);
    }

    @GetMapping("/map")
    public RestBean<Object> map(HttpServletRequest request) {
        return RestMapUtil.init(request).key(new String[]{"name"}).build(map -> map);
    }

    @ToadResource
    @PostMapping("/toad")
    public RestBean<ToadUser> toad(@RequestBody ToadUser user) {
        return RestBuilder.newInstance(user, ToadUser.class).build(value -> value);
    }

    /**
     * When FrogBuildConfig handles the response, a new FrogBasicBean replaces the data returned
     * here; it carries the key, version, signature and encrypted content.
     */
    @FrogResource
    @PostMapping("/frog")
    public RestBean<FrogUser> frog(@RequestBody FrogUser user) {
        return RestBuilder.newInstance(user, FrogUser.class).build(value -> value);
    }

    @GetMapping("/token/toad")
    public RestBean<BuilderToadTokenBean> toadToken() {
        return RestBuilder.newInstance(BuilderToadTokenBean.class).build(value -> ToadTokenUtil.makeTokenBeanToEncrypt());
    }

    @GetMapping("/token/frog")
    public RestBean<BuilderFrogTokenBean> frogToken() {
        // The lambda ignores its argument; the response data is whatever makeTokenBeanToEncrypt
        // returns.
        return RestBuilder.newInstance(BuilderFrogTokenBean.class).build(value -> FrogTokenUtil.makeTokenBeanToEncrypt());
    }

    /**
     * With a value of 3, IpAspectTest expects three calls from one IP to return code 200 and the
     * fourth to return 30000, while other IPs are unaffected.
     */
    @IpLimitResource(3)
    @GetMapping("/limit")
    public RestBean<String> limit() {
        return RestBuilder.newInstance(String.class).build(value -> "limit");
    }

    /**
     * With 3, the fourth call from an IP returns 30100, and IpAspectTest expects that IP to stay
     * refused on other kill handlers too.
     */
    @IpKillResource(3)
    @GetMapping("/kill")
    public RestBean<String> kill() {
        return RestBuilder.newInstance(String.class).build(value -> "kill");
    }
}
