/*
 * Links getter method references to property names. getFieldName reads a serializable lambda's
 * SerializedLambda and strips the get/is prefix from the implementing method's name.
 * setPropertyMethod and getPropertyMethod call a bean's setter or getter by such a name through
 * java.beans.PropertyDescriptor.
 */
package top.blog.core.util.field;

import java.beans.PropertyDescriptor;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;

/**
 * @Description 字段Util
 */
public class FieldUtil {

    /**
     * 获取字段名称
     *
     *
     * @param <T>
     * @param method
     * @return
     */
    public static <T> String getFieldName(PropertyMethod<T, ?> method) {
        try {
            // Serializable lambdas carry a writeReplace method that returns their
            // SerializedLambda; it is called reflectively with access forced.
            Method declaredMethod = method.getClass().getDeclaredMethod("writeReplace");
            declaredMethod.setAccessible(true);
            SerializedLambda serializedLambda = (SerializedLambda) declaredMethod.invoke(method);
            String getter = serializedLambda.getImplMethodName();
            return resolveFieldName(getter);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 截取属性名
     *
     * @param getMethodName get方法名称
     * @return 属性名
     */
    private static String resolveFieldName(String getMethodName) {
        // For example, getRealName becomes RealName and then realName, and isActive becomes
        // active. A name with neither prefix is only lowercased at its first letter.
        if (getMethodName.startsWith("get")) {
            getMethodName = getMethodName.substring(3);
        } else if (getMethodName.startsWith("is")) {
            getMethodName = getMethodName.substring(2);
        }
        // 小写第一个字母
        return firstToLowerCase(getMethodName);
    }


    /**
     * 首字母转小写
     *
     * @param param
     * @return
     */
    private static String firstToLowerCase(String param) {
        if (param != null && param.length() > 0) {
            return param.substring(0, 1).toLowerCase() + param.substring(1);
        }
        // A null or empty name, such as a method named just get, yields the empty string.
        return "";
    }


    /**
     * 调用对象setter 方法动态调用对象的setter方法
     *
     * @param targetBean 目标值
     * @param fieldName  赋值字段
     * @throws Exception
     */
    public static Object setPropertyMethod(Object targetBean, String fieldName, Object[] args) throws Exception {
        // The PropertyDescriptor constructor needs a standard getter and setter for fieldName on
        // the runtime class and throws IntrospectionException otherwise. args become the setter's
        // parameter list, and the setter's return value, null for void, is returned.
        PropertyDescriptor descriptor = new PropertyDescriptor(fieldName, targetBean.getClass());
        Method writeMethod = descriptor.getWriteMethod();
        return writeMethod.invoke(targetBean, args);
    }

    /**
     * 获取对象字段Get方法返回值
     *
     * @param targetBean 目标值
     * @param fieldName  赋值字段
     * @throws Exception
     */
    public static Object getPropertyMethod(Object targetBean, String fieldName) throws Exception {
        PropertyDescriptor descriptor = new PropertyDescriptor(fieldName, targetBean.getClass());
        // Same descriptor rules as setPropertyMethod, so a property with a getter but no setter
        // cannot be read here either.
        Method readMethod = descriptor.getReadMethod();
        return readMethod.invoke(targetBean);
    }

}
