/*
 * Declares the built-in status codes as public, mutable number and message pairs. RestCodeType
 * copies each pair into its constants when the enum initialises, so changing a field afterwards
 * does not reach those constants.
 */
package top.blog.core.config;

import lombok.Data;

/**
 * 系统内部异常配置
 */
@Data
public class CoreCodeConfig {
    /**
     * Success is 1, internal failures are negative, and request, business, parameter and size
     * problems sit in distinct 10000-wide bands.
     */
    public Code success = new Code(1,"成功");
    public Code unknownException = new Code(-1, "未知异常");
    public Code buildException = new Code(-2,"构建异常");

    public Code operationException = new Code(10000, "操作异常");
    public Code wrongRequestException = new Code(11000, "请求异常");
    public Code rollbackException = new Code(12000, "业务异常");
    public Code parameterException = new Code(13000, "参数异常");
    public Code toadException = new Code(14000, "构参异常");
    public Code sizeException = new Code(15000, "文件大小异常");

    /**
     * Rate-limit responses use the 30000 band.
     */
    public Code busyIpBan = new Code(30000, "超出接口访问次数，请稍后再试");
    public Code killIpBan = new Code(30100, "接口异常请求，请稍后再试");


    @Data
    public static class Code {
        /**
         * These fields are package-private so RestCodeType, in the same package, can read them
         * directly.
         */
        int code;
        String message;

        public Code(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
