/*
 * Collects the extra steps BeanConversionUtil applies after its name-matched copy: target/source
 * property pairs to assign, and target properties to set to null. Each name is derived from a
 * getter reference by FieldUtil.getFieldName. Calls chain, and entries keep insertion order,
 * duplicates included.
 */
package top.blog.core.util.field;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 其他赋值
 */
public class FieldBuild<T, V> {

    // 指定字段赋值
    private List<String[]> assignmentField = new ArrayList<>();
    // 指定置空字段
    private List<String> nullField = new ArrayList<>();

    /**
     * 设置赋值字段
     *
     * @param originMethod target所需要操作的字段
     * @param targetMethod source所需要操作的字段
     * @return
     */
    public FieldBuild<T, V> setField(PropertyMethod<T, ?> originMethod, PropertyMethod<V, ?> targetMethod) {
        // Stored as {target name, source name}, the order BeanConversionUtil reads back as indices
        // 0 and 1.
        assignmentField.add(new String[]{FieldUtil.getFieldName(originMethod), FieldUtil.getFieldName(targetMethod)});
        return this;
    }

    /**
     * 设置为null
     *
     * @param originMethod
     * @return
     */
    public FieldBuild<T, V> setNullField(PropertyMethod<T, ?> originMethod) {
        nullField.add(FieldUtil.getFieldName(originMethod));
        return this;
    }

    public List<String[]> getAssignmentField() {
        return assignmentField;
    }

    public List<String> getNullField() {
        return nullField;
    }
}
