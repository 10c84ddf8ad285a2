/*
 * Boots the example web application through SpringApplication.run, scanning top.blog.example for
 * the controller and passing command-line arguments on.
 */
package top.blog.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用：库经spring.factories自动配置
 */
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
