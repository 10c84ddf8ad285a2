/*
 * Fills one property on each object of a list with a value looked up from a second list, joining
 * the two lists on a key property. The setter calls take property names from getter references;
 * the defaults are userId as the key on both sides and realName as the copied value. build reads
 * these settings, walks both lists and writes through fields directly, changing the origin objects
 * in place, so all settings must be made before it is called.
 */
package top.blog.core.util.field;

import java.lang.reflect.Field;
import java.util.List;

/**
 * @Description 字段转换
 */
public class FieldConversionUtil<T, V> {

    // 需要获取
    private List<T> originList;
    // 源数据
    private List<V> targetList;
    // 需要获取id
    private String originField = "userId";
    // 源数据id
    private String targetField = "userId";
    // 需要赋值字段
    private String assignmentField = "realName";
    // 源数据赋值字段
    private String dataField = "realName";

    private FieldConversionUtil() {

    }

    private FieldConversionUtil(List<T> originList, List<V> targetList) {
        this.originList = originList;
        this.targetList = targetList;
    }

    public static <T, V> FieldConversionUtil<T, V> newInstance(List<T> originList, List<V> targetList) {
        return new FieldConversionUtil<>(originList, targetList);
    }

    /**
     * 设置匹配字段。需要的字段和原始字段
     *
     * @param originMethod
     * @param targetMethod
     * @return
     */
    public FieldConversionUtil<T, V> setMethodField(PropertyMethod<T, ?> originMethod, PropertyMethod<V, ?> targetMethod) {
        originField = FieldUtil.getFieldName(originMethod);
        targetField = FieldUtil.getFieldName(targetMethod);
        return this;
    }

    /**
     * 设置匹配字段。需要的字段和原始字段
     *
     * @param originMethod
     * @return
     */
    public FieldConversionUtil<T, V> setMethodField(PropertyMethod<T, ?> originMethod) {
        // Changes only the origin key name; the target key keeps its current name, userId unless
        // it was set earlier.
        originField = FieldUtil.getFieldName(originMethod);
        return this;
    }

    /**
     * 设置赋值字段和需要赋值字段
     *
     * @param originMethod
     * @param targetMethod
     * @return
     */
    public FieldConversionUtil<T, V> setValueField(PropertyMethod<T, ?> originMethod, PropertyMethod<V, ?> targetMethod) {
        assignmentField = FieldUtil.getFieldName(originMethod);
        dataField = FieldUtil.getFieldName(targetMethod);
        return this;
    }

    /**
     * 设置赋值字段
     *
     * @param fieldMethod
     * @return
     */
    public FieldConversionUtil<T, V> setValueField(PropertyMethod<T, ?> fieldMethod) {
        // Only the origin's destination name changes; the value is still read from the target's
        // dataField.
        assignmentField = FieldUtil.getFieldName(fieldMethod);
        return this;
    }


    /**
     * 开始组成
     */
    public void build() throws Exception {
        // Each origin is checked against the targets in list order, so cost grows with the product
        // of the two list sizes. Fields are looked up with getDeclaredField on the runtime class,
        // so a field declared only in a superclass throws NoSuchFieldException. Access is forced
        // with setAccessible, bypassing getters and setters.
        for (Object origin : originList) {
            Class originClass = origin.getClass();
            // This local Field shadows the originField name, hence the this.originField.
            Field originField = originClass.getDeclaredField(this.originField);
            originField.setAccessible(true);
            Object originId = originField.get(origin);
            for (Object target : targetList) {
                Class targetClass = target.getClass();
                Field targetField = targetClass.getDeclaredField(this.targetField);
                targetField.setAccessible(true);
                Object targetId = targetField.get(target);
                // An origin with a null key is never matched and keeps its value. For example,
                // origin userId=7 checked against targets with userId 3, 7, 7: the first 7
                // supplies the value and the inner loop stops.
                if (originId != null && originId.equals(targetId)) {
                    Field field = targetClass.getDeclaredField(dataField);
                    field.setAccessible(true);
                    Object targetValue = field.get(target);
                    Field declaredField = originClass.getDeclaredField(assignmentField);
                    declaredField.setAccessible(true);
                    declaredField.set(origin, targetValue);
                    break;
                }
            }
        }
    }
}
