/*
 * Guards the results of data-access calls: an affected-row count of zero, a false success flag or
 * a null lookup result counts as failure, and anything else is handed back to the caller. On
 * failure a method either calls RestCodeType.OPERATION_EXCEPTION.write, optionally passing a code
 * string, or throws a CustomWriteException or CustomRollbackException itself. All methods are
 * static and share no state, so they can wrap any call inline.
 */
package top.blog.core.util.mybatis;

import top.blog.core.config.RestCodeType;
import top.blog.core.exception.CustomRollbackException;
import top.blog.core.exception.CustomWriteException;

/**
 * Count overloads return the count unchanged, boolean overloads return the constant 1, and generic
 * overloads return the same object, so a guard can sit directly in a return statement.
 */
public class Inspect {

    /**
     * Only exactly zero is a failure, so insert(3, "x") returns 3. If write returns normally, the
     * 0 is passed back to the caller.
     */
    public static int insert(int insert, String code) throws Exception {
        if (insert == 0) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return insert;
    }

    /**
     * The result is a success flag, not a row count, so a successful save always reports 1
     * whatever the number of rows touched.
     */
    public static int save(boolean save) throws Exception {
        if (!save) {
            RestCodeType.OPERATION_EXCEPTION.write();
        }
        return 1;
    }
    public static int save(boolean save, String code) throws Exception {
        if (!save) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return 1;
    }

    public static int insert(int insert) throws Exception {
        if (insert == 0) {
            RestCodeType.OPERATION_EXCEPTION.write();
        }
        return insert;
    }

    /**
     * Behaves the same as save(boolean, String); only the name differs.
     */
    public static int insertOrUpdate(boolean save, String code) throws Exception {
        if (!save) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return 1;
    }

    public static int insertOrUpdate(boolean save) throws Exception {
        if (!save) {
            RestCodeType.OPERATION_EXCEPTION.write();
        }
        return 1;
    }

    /**
     * Unlike the overload that takes a code, this one throws CustomWriteException directly instead
     * of going through write.
     */
    public static int update(boolean update) throws Exception {
        if (!update) {
            throw new CustomWriteException(RestCodeType.OPERATION_EXCEPTION);
        }
        return 1;
    }

    public static int update(boolean update, String code) throws Exception {
        if (!update) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return 1;
    }

    /**
     * A false flag throws CustomRollbackException with no code type attached.
     */
    public static int updateOptimistic(boolean update) throws Exception {
        if (!update) {
            throw new CustomRollbackException();
        }
        return 1;
    }

    /**
     * update(2) returns 2, while update(0) throws CustomWriteException.
     */
    public static int update(int update) throws Exception {
        if (update == 0) {
            throw new CustomWriteException(RestCodeType.OPERATION_EXCEPTION);
        }
        return update;
    }

    public static int updateOptimistic(int update) throws Exception {
        if (update == 0) {
            throw new CustomRollbackException();
        }
        return update;
    }

    public static int update(int update, String code) throws Exception {
        if (update == 0) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return update;
    }

    public static int delete(int delete, String code) throws Exception {
        if (delete == 0) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return delete;
    }

    /**
     * Throws directly, whereas deleteQuery below reports a zero count through write.
     */
    public static int delete(int delete) throws Exception {
        if (delete == 0) {
            throw new CustomWriteException(RestCodeType.OPERATION_EXCEPTION);
        }
        return delete;
    }

    public static int deleteQuery(int delete) throws Exception {
        if (delete == 0) {
            RestCodeType.OPERATION_EXCEPTION.write();
        }
        return delete;
    }
    public static int deleteQuery(int delete, String code) throws Exception {
        if (delete == 0) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return delete;
    }

    public static int remove(boolean remove, String code) throws Exception {
        if (!remove) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return 1;
    }

    public static int remove(boolean remove) throws Exception {
        if (!remove) {
            throw new CustomWriteException(RestCodeType.OPERATION_EXCEPTION);
        }
        return 1;
    }

    /**
     * Goes through write on failure, while remove(boolean) above throws CustomWriteException
     * directly.
     */
    public static int removeQuery(boolean remove) throws Exception {
        if (!remove) {
            RestCodeType.OPERATION_EXCEPTION.write();
        }
        return 1;
    }

    public static int removeQuery(boolean remove, String code) throws Exception {
        if (!remove) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return 1;
    }

    /**
     * Only null is checked, so an empty collection or a zero value passes through unchanged.
     */
    public static <T> T query(T get, String code) throws Exception {
        if(get == null) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return get;
    }

    public static <T> T query(T get) throws Exception {
        if(get == null) {
            RestCodeType.OPERATION_EXCEPTION.write();
        }
        return get;
    }

    public static <T> T updateQuery(T get) throws Exception {
        if(get == null) {
            RestCodeType.OPERATION_EXCEPTION.write();
        }
        return get;
    }

    public static <T> T updateQuery(T get, String code) throws Exception {
        if(get == null) {
            RestCodeType.OPERATION_EXCEPTION.write(code);
        }
        return get;
    }

    /**
     * The caller chooses the RestCodeType; only zero fails, so custom(-1, t) returns -1.
     */
    public static int custom(int typeCode, RestCodeType restCodeType) throws Exception {
        if(typeCode == 0) {
            throw new CustomWriteException(restCodeType);
        }
        return typeCode;
    }

    public static int custom(int typeCode, RestCodeType restCodeType, String code) throws Exception {
        if(typeCode == 0) {
            throw new CustomWriteException(restCodeType, code);
        }
        return typeCode;
    }

    /**
     * A null result throws CustomWriteException with both the chosen type and the code.
     */
    public static <T> T custom(T get, RestCodeType restCodeType, String code) throws Exception {
        if(get == null) {
            throw new CustomWriteException(restCodeType, code);
        }
        return get;
    }

    public static <T> T custom(T get, RestCodeType restCodeType) throws Exception {
        if(get == null) {
            throw new CustomWriteException(restCodeType);
        }
        return get;
    }

    /**
     * Any non-zero count, such as 5, is returned; zero throws CustomRollbackException.
     */
    public static int rollback(int typeCode) throws Exception {
        if (typeCode == 0) {
            throw new CustomRollbackException();
        }
        return typeCode;
    }

}
