package top.blog.consumer;

import java.lang.reflect.UndeclaredThrowableException;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

import lombok.Data;
import lombok.EqualsAndHashCode;
import top.blog.core.aspect.frog.Bean.FrogBasicBean;
import top.blog.core.aspect.frog.FrogResource;
import top.blog.core.aspect.ip.kill.IpKillResource;
import top.blog.core.aspect.ip.limit.IpLimitResource;
import top.blog.core.aspect.toad.Bean.ToadBasicBean;
import top.blog.core.aspect.toad.ToadResource;
import top.blog.core.config.RestCodeType;
import top.blog.core.exception.CustomWriteException;
import top.blog.core.restfulBody.Bean.RestBean;
import top.blog.core.restfulBody.RestBuilder;
import top.blog.core.restfulBody.annotation.BanNull;
import top.blog.core.restfulBody.annotation.MustOne;

@RestController
public class TestController {

    @Data
    public static class User {
        @BanNull(min = 2, max = 10)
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
        private Integer age;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class FrogUser extends FrogBasicBean {
        private String name;
        private Integer age;
    }

    @PostMapping("/user")
    public RestBean<User> user(@RequestBody User user) {
        // User.class types the data. The callback only echoes the checked bean, so a rule breach
        // answers 13000 before it runs.
        return RestBuilder.newInstance(user, User.class).build(value -> value);
    }

    @ToadResource
    @PostMapping("/toad")
    public RestBean<ToadUser> toad(@RequestBody ToadUser user) {
        return RestBuilder.newInstance(user, ToadUser.class).build(value -> value);
    }

    @FrogResource
    @PostMapping("/frog")
    public RestBean<FrogUser> frog(@RequestBody FrogUser user) {
        return RestBuilder.newInstance(user, FrogUser.class).build(value -> value);
    }

    /**
     * Has no request body; TransportTest calls this and /frog/empty to see the body-null tip
     * logged.
     */
    @ToadResource
    @GetMapping("/toad/empty")
    public RestBean<Integer> toadEmpty() {
        return RestBuilder.newInstance().build(value -> 1);
    }

    @FrogResource
    @GetMapping("/frog/empty")
    public RestBean<Integer> frogEmpty() {
        return RestBuilder.newInstance().build(value -> 1);
    }

    @IpLimitResource(3)
    @GetMapping("/limit")
    public RestBean<Integer> limit() {
        return RestBuilder.newInstance().build(value -> 1);
    }

    /**
     * /kill and /kill/other share the same settings; /kill/mode differs only in mode = true.
     */
    @IpKillResource(value = 3, time = 60)
    @GetMapping("/kill")
    public RestBean<Integer> kill() {
        return RestBuilder.newInstance().build(value -> 1);
    }

    @IpKillResource(value = 3, time = 60)
    @GetMapping("/kill/other")
    public RestBean<Integer> killOther() {
        return RestBuilder.newInstance().build(value -> 1);
    }

    @IpKillResource(value = 3, time = 60, mode = true)
    @GetMapping("/kill/mode")
    public RestBean<Integer> killMode() {
        return RestBuilder.newInstance().build(value -> 1);
    }

    @GetMapping("/error/custom")
    public RestBean<Integer> custom() throws Exception {
        // write() throws, so the return below is never reached and the handler answers 30000.
        RestCodeType.BUSY_IP_BAN.write("自定义");
        return null;
    }

    @GetMapping("/error/undeclared")
    public RestBean<Integer> undeclared() {
        // The handler must unwrap this to reach the inner CustomWriteException and its 14000.
        throw new UndeclaredThrowableException(new CustomWriteException(RestCodeType.TOAD_EXCEPTION));
    }

    @GetMapping("/error/param")
    public RestBean<Integer> param(@RequestParam("need") String need) {
        return null;
    }

    @GetMapping("/error/upload")
    public RestBean<Integer> upload() {
        throw new MaxUploadSizeExceededException(1);
    }

    @GetMapping("/error/unknown")
    public RestBean<Integer> unknown() {
        // The text "未知" must reappear in the -1 answer's debug message.
        throw new IllegalStateException("未知");
    }
}
