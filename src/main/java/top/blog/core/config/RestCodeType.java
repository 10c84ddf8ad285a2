/*
 * Enumerates the status codes the exception handler returns as RestCodeImpl values, each constant
 * taking its number and message from a field of BuilderCoreConfiguration.coreCodeConfig. The
 * fields are read once, when the enum class first loads. That static configuration must therefore
 * be set before RestCodeType is first used, or construction fails on null.
 */
package top.blog.core.config;

import top.blog.core.configuration.BuilderCoreConfiguration;
import top.blog.core.restfulBody.implement.RestCodeImpl;

/**
 * 全局抛出异常
 */
public enum RestCodeType implements RestCodeImpl {

    SUCCESS(BuilderCoreConfiguration.coreCodeConfig.success),
    OPERATION_EXCEPTION(BuilderCoreConfiguration.coreCodeConfig.operationException),
    WRONG_REQUEST_EXCEPTION(BuilderCoreConfiguration.coreCodeConfig.wrongRequestException),
    PARAMETER_EXCEPTION(BuilderCoreConfiguration.coreCodeConfig.parameterException),
    ROLLBACK_EXCEPTION(BuilderCoreConfiguration.coreCodeConfig.rollbackException),
    MAX_SIZE_EXCEPTION(BuilderCoreConfiguration.coreCodeConfig.sizeException),

    BUSY_IP_BAN(BuilderCoreConfiguration.coreCodeConfig.busyIpBan),
    BUSY_IP_KILL(BuilderCoreConfiguration.coreCodeConfig.killIpBan),

    BUILD_EXCEPTION(BuilderCoreConfiguration.coreCodeConfig.buildException),
    TOAD_EXCEPTION(BuilderCoreConfiguration.coreCodeConfig.toadException),
    UNKNOWN_EXCEPTION(BuilderCoreConfiguration.coreCodeConfig.unknownException);

    private String message;
    private int code;

    /**
     * Copying the message and the number makes each constant independent of later changes to the
     * Code object it came from.
     */
    RestCodeType(CoreCodeConfig.Code code){
        this.message = code.message;
        this.code = code.code;
    }

    /**
     * Implementing RestCodeImpl lets these constants be stored in BuilderToolConfig's map
     * alongside custom codes.
     */
    @Override
    public int getCode(){
        return code;
    }
    @Override
    public String getMessage(){ return message;}
}
