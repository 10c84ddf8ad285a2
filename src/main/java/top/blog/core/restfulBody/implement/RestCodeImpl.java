package top.blog.core.restfulBody.implement;

import top.blog.core.exception.CustomWriteException;

public interface RestCodeImpl {

    int getCode();

    String getMessage();

    /**
     * 向外抛出异常
     */
    default void write() throws Exception {
        // This never returns normally; it always throws CustomWriteException carrying this code.
        throw new CustomWriteException(this);
    }

    /**
     * 向外抛出异常<br/>
     * 可附带打印以便于查询错误码<br/>
     * @param writeStr 打印信息
     */
    default void write(String writeStr) throws Exception {
        throw new CustomWriteException(this,writeStr);
    }

    /**
     * 向外抛出异常<br/>
     * 可附带打印以便于查询错误码<br/>
     * @param writeStr 打印信息
     * @param remarks 备注
     */
    default void write(String writeStr,String remarks) throws Exception {
        // Empty remarks add nothing. Example: write("id", "x") gives "id  ---> 备注：x". Null remarks
        // are appended as the text null.
        throw new CustomWriteException(this,writeStr + ("".equals(remarks) ? "" : ("  ---> 备注：" + remarks)));
    }

    /**
     * 向外抛出异常<br/>
     * 仅包含定义时的错误异常，强制关闭RestfulBody的调试功能
     */
    default void writeOnlyMessage() throws Exception {
        // The extra true argument asks for debug detail to be left out of this error.
        throw new CustomWriteException(this,true);
    }

    /**
     * 向外抛出异常<br/>
     * 可附带打印以便于查询错误码<br/>
     * 仅包含定义时的错误异常与传入的writeStr，强制关闭RestfulBody的调试功能<br/>
     * @param writeStr 打印信息
     */
    default void writeOnlyMessage(String writeStr) throws Exception {
        throw new CustomWriteException(this,writeStr,true);
    }

    /**
     * 向外抛出异常<br/>
     * 可附带打印以便于查询错误码<br/>
     * 仅包含定义时的错误异常与传入的writeStr，强制关闭RestfulBody的调试功能<br/>
     * @param writeStr 打印信息
     * @param remarks 备注
     */
    default void writeOnlyMessage(String writeStr,String remarks) throws Exception {
        throw new CustomWriteException(this,writeStr + ("".equals(remarks) ? "" : ("  ---> 备注：" + remarks)),true);
    }
}
