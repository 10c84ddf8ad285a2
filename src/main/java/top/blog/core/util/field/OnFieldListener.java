package top.blog.core.util.field;

public interface OnFieldListener<T, V> {
    /**
     * 赋值/置空操作
     * @param fieldBuild
     * @return
     */
    FieldBuild<T, V> onField(FieldBuild<T, V> fieldBuild);
}
