/*
 * Copies property values between JavaBeans by matching field names. For each field declared on the
 * source, its getter is read through FieldUtil; when the value is non-null, the target's setter of
 * the same name is called. Variants copy one source, several sources in order, or a list into
 * fresh instances of a class; the Super variants also include fields declared on the direct
 * superclass, via getSuperField. Overloads taking an OnFieldListener let the caller fill a
 * FieldBuild with explicit target/source name pairs and names to clear, which are applied after
 * the name-matched copy.
 */
package top.blog.core.util.field;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description bean之间转换
 */
public class BeanConversionUtil {
    /**
     * bean 转 bean 根据target所需去获取source的值
     *
     * @param targetBean 目标值
     * @param sourceBean 赋值值
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> T toBean(T targetBean, V sourceBean) throws Exception {
        // Fields come from the runtime classes, looked up again by name through Class.forName.
        // getDeclaredFields lists only fields the class itself declares, so inherited fields are
        // not copied by this variant.
        Class targetClass = Class.forName(targetBean.getClass().getName());
        Class filterClass = Class.forName(sourceBean.getClass().getName());
        Field[] fields1 = filterClass.getDeclaredFields();
        Field[] fields2 = targetClass.getDeclaredFields();
        // Each declared source field, static ones included, is read through a PropertyDescriptor,
        // which needs a standard getter and setter on both classes. A field lacking them makes the
        // whole call throw, leaving the target partly filled.
        for (Field f1 : fields1) {
            // 过滤的字段
            Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
            // Null source values are skipped, so the target keeps its current value for that
            // property instead of being cleared.
            if (value != null) {
                for (Field f2 : fields2) {
                    // 相同的字段
                    if (f1.getName().equals(f2.getName())) {
                        Object[] obj = new Object[]{value};
                        FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                        break;
                    }
                }
            }
        }

        return targetBean;
    }

    /**
     * bean 转 bean 根据target所需去获取source的值 (获取父类Field)
     *
     * @param targetBean 目标值
     * @param sourceBean 赋值值
     * @param <T>
     * @param <V>
     * @return
     * @throws Exception
     */
    public static <T, V> T toSuperBean(T targetBean, V sourceBean) throws Exception {
        // Same as the two-argument toBean, except that both field lists also include fields
        // declared on each class's direct superclass. Getters and setters still resolve on the
        // runtime class, so inherited accessors are found.
        Class targetClass = Class.forName(targetBean.getClass().getName());
        Class filterClass = Class.forName(sourceBean.getClass().getName());
        Field[] fields1 = getSuperField(filterClass);
        Field[] fields2 = getSuperField(targetClass);
        for (Field f1 : fields1) {
            // 过滤的字段
            Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
            if (value != null) {
                for (Field f2 : fields2) {
                    // 相同的字段
                    if (f1.getName().equals(f2.getName())) {
                        Object[] obj = new Object[]{value};
                        FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                        // Stops at the first target name match. Child fields come before parent
                        // fields, so a name declared in both is matched to the child entry.
                        break;
                    }
                }
            }
        }

        return targetBean;
    }

    /**
     * bean 转 bean 根据target所需去获取source的值
     *
     * @param targetBean       target 目标值
     * @param sourceBean       source 赋值值
     * @param onFieldListener
     * @param <T>
     * @param <V>
     * @return
     * @throws Exception
     */
    public static <T, V> T toBean(T targetBean, V sourceBean, OnFieldListener<T, V> onFieldListener) throws Exception {
        Class targetClass = Class.forName(targetBean.getClass().getName());
        Class filterClass = Class.forName(sourceBean.getClass().getName());
        // The listener is called once, with a fresh FieldBuild, before any copying; what it
        // returns supplies the explicit pairs and the names to clear.
        FieldBuild<T, V> fieldBuild = onFieldListener.onField(new FieldBuild<T, V>());
        List<String[]> assignmentField = fieldBuild.getAssignmentField();
        List<String> nullField = fieldBuild.getNullField();
        Field[] fields1 = filterClass.getDeclaredFields();
        Field[] fields2 = targetClass.getDeclaredFields();
        for (Field f1 : fields1) {
            // 过滤的字段
            Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
            if (value != null) {
                for (Field f2 : fields2) {
                    // 相同的字段
                    if (f1.getName().equals(f2.getName())) {
                        Object[] obj = new Object[]{value};
                        FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                        break;
                    }
                }
            }
        }
        // 特定字段赋值
        for (String[] strings : assignmentField) {
            // Runs after the name-matched copy, so an explicit pair overrides it; unlike that
            // copy, a null source value is written too. Each pair is {target name, source name}:
            // for example, {"authorName", "realName"} sets target.authorName from
            // source.getRealName().
            Object[] obj = new Object[]{FieldUtil.getPropertyMethod(sourceBean, strings[1])};
            FieldUtil.setPropertyMethod(targetBean, strings[0], obj);
        }

        for (String field : nullField) {
            // Cleared last, so a name listed both as a pair target and here ends up null. A setter
            // taking a primitive type cannot accept null, and the invoke throws.
            FieldUtil.setPropertyMethod(targetBean, field, new Object[]{null});
        }

        return targetBean;
    }


    /**
     * bean 转 bean 根据target所需去获取source的值
     *
     * @param targetBean       target 目标值
     * @param sourceBean       source 赋值值
     * @param onFieldListener
     * @param <T>
     * @param <V>
     * @return
     * @throws Exception
     */
    public static <T, V> T toSuperBean(T targetBean, V sourceBean, OnFieldListener<T, V> onFieldListener) throws Exception {
        // Listener form of toSuperBean: parent-declared fields join the name-matched copy, then
        // explicit pairs and cleared names are applied in the same order as in toBean.
        Class targetClass = Class.forName(targetBean.getClass().getName());
        Class filterClass = Class.forName(sourceBean.getClass().getName());
        FieldBuild<T, V> fieldBuild = onFieldListener.onField(new FieldBuild<T, V>());
        List<String[]> assignmentField = fieldBuild.getAssignmentField();
        List<String> nullField = fieldBuild.getNullField();
        Field[] fields1 = getSuperField(filterClass);
        Field[] fields2 = getSuperField(targetClass);
        for (Field f1 : fields1) {
            // 过滤的字段
            Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
            if (value != null) {
                for (Field f2 : fields2) {
                    // 相同的字段
                    if (f1.getName().equals(f2.getName())) {
                        Object[] obj = new Object[]{value};
                        FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                        break;
                    }
                }
            }
        }
        // 特定字段赋值
        for (String[] strings : assignmentField) {
            Object[] obj = new Object[]{FieldUtil.getPropertyMethod(sourceBean, strings[1])};
            FieldUtil.setPropertyMethod(targetBean, strings[0], obj);
        }

        for (String field : nullField) {
            FieldUtil.setPropertyMethod(targetBean, field, new Object[]{null});
        }

        return targetBean;
    }


    /**
     * bean 转 bean 根据target所需去获取source的值
     *
     * @param targetBean  目标值
     * @param sourceBeans 赋值值。按照顺序赋值
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T toBeans(T targetBean, Object... sourceBeans) throws Exception {
        // The target class is resolved once, and sources are copied in argument order, so a later
        // source's non-null value overwrites an earlier one. For example, sources A{title="x"} and
        // B{title=null} leave title as "x", while B{title="y"} makes it "y". With no sources, the
        // target is returned untouched.
        Class targetClass = Class.forName(targetBean.getClass().getName());
        // 大循环于source
        for (Object sourceBean : sourceBeans) {
            Class filterClass = Class.forName(sourceBean.getClass().getName());
            Field[] fields1 = filterClass.getDeclaredFields();
            Field[] fields2 = targetClass.getDeclaredFields();
            for (Field f1 : fields1) {
                // 过滤的字段
                Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
                if (value != null) {
                    for (Field f2 : fields2) {
                        // 相同的字段
                        if (f1.getName().equals(f2.getName())) {
                            Object[] obj = new Object[1];
                            obj[0] = value;
                            FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                            break;
                        }
                    }
                }
            }
        }

        return targetBean;
    }


    /**
     * bean 转 bean 根据target所需去获取source的值(父类Bean)
     *
     * @param targetBean  目标值
     * @param sourceBeans 赋值值。按照顺序赋值
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T toSuperBeans(T targetBean, Object... sourceBeans) throws Exception {
        // Ordered multi-source merge as in toBeans, but each source and the target also contribute
        // the fields declared on their direct superclass.
        Class targetClass = Class.forName(targetBean.getClass().getName());

        // 对象合并赋值
        for (Object sourceBean : sourceBeans) {

            Class filterClass = Class.forName(sourceBean.getClass().getName());
            Field[] fields1 = getSuperField(filterClass);
            Field[] fields2 = getSuperField(targetClass);
            for (Field f1 : fields1) {
                // 过滤的字段
                Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
                if (value != null) {
                    for (Field f2 : fields2) {
                        // 相同的字段
                        if (f1.getName().equals(f2.getName())) {
                            Object[] obj = new Object[1];
                            obj[0] = value;
                            FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                            break;
                        }
                    }
                }
            }
        }

        return targetBean;
    }

    /**
     * allBean 转 listBean 根据target所需去获取source的值
     *
     * @param targetBeanClass 需要生成的Class
     * @param sourceBeanList  参照值
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> List<T> toBeanList(Class<T> targetBeanClass, List<V> sourceBeanList) throws Exception {
        // Builds a new list with one target per source element. Each target is created with
        // newInstance, which needs an accessible no-argument constructor. An empty source list
        // yields an empty list, and a null element fails at getClass.
        List<T> targetBeanList = new ArrayList<>();
        for (Object sourceBean : sourceBeanList) {
            T targetBean = targetBeanClass.newInstance();
            // Added before it is filled; if a copy throws, the exception propagates and the
            // partial list is never returned.
            targetBeanList.add(targetBean);
            Class targetClass = Class.forName(targetBean.getClass().getName());
            Class filterClass = Class.forName(sourceBean.getClass().getName());
            Field[] fields1 = filterClass.getDeclaredFields();
            Field[] fields2 = targetClass.getDeclaredFields();
            for (Field f1 : fields1) {
                // 过滤的字段
                Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
                if (value != null) {
                    for (Field f2 : fields2) {
                        // 相同的字段
                        if (f1.getName().equals(f2.getName())) {
                            Object[] obj = new Object[]{value};
                            FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                            break;
                        }
                    }
                }
            }
        }

        return targetBeanList;
    }

    /**
     * allBean 转 listBean 根据target所需去获取source的值(获取父类Filed)
     *
     * @param targetBeanClass 需要生成的Class
     * @param sourceBeanList  参照值
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> List<T> toSpuerBeanList(Class<T> targetBeanClass, List<V> sourceBeanList) throws Exception {
        List<T> targetBeanList = new ArrayList<>();
        for (Object sourceBean : sourceBeanList) {
            // List form of toSuperBean: each new target receives fields from its own class and its
            // direct superclass, read from the matching source element.
            T targetBean = targetBeanClass.newInstance();
            targetBeanList.add(targetBean);
            Class targetClass = Class.forName(targetBean.getClass().getName());
            Class filterClass = Class.forName(sourceBean.getClass().getName());

            Field[] fields1 = getSuperField(filterClass);
            Field[] fields2 = getSuperField(targetClass);
            for (Field f1 : fields1) {
                // 过滤的字段
                Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
                if (value != null) {
                    for (Field f2 : fields2) {
                        // 相同的字段
                        if (f1.getName().equals(f2.getName())) {
                            Object[] obj = new Object[]{value};
                            FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                            break;
                        }
                    }
                }
            }
        }

        return targetBeanList;
    }


    /**
     * allBean 转 listBean 根据target所需去获取source的值
     *
     * @param targetBeanClass 需要生成的Class
     * @param sourceBeanList  参照值
     * @param onFieldListener 复杂赋值
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> List<T> toBeanList(Class<T> targetBeanClass, List<V> sourceBeanList, OnFieldListener<T, V> onFieldListener) throws Exception {
        List<T> targetBeanList = new ArrayList<>();
        // The FieldBuild is built once, outside the loop. Its pairs and cleared names are applied
        // to every element, each time after that element's name-matched copy.
        FieldBuild<T, V> fieldBuild = onFieldListener.onField(new FieldBuild<T, V>());
        List<String[]> assignmentField = fieldBuild.getAssignmentField();
        List<String> nullField = fieldBuild.getNullField();
        for (Object sourceBean : sourceBeanList) {
            T targetBean = targetBeanClass.newInstance();
            targetBeanList.add(targetBean);
            Class targetClass = Class.forName(targetBean.getClass().getName());
            Class filterClass = Class.forName(sourceBean.getClass().getName());
            Field[] fields1 = filterClass.getDeclaredFields();
            Field[] fields2 = targetClass.getDeclaredFields();
            for (Field f1 : fields1) {
                // 过滤的字段
                Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
                if (value != null) {
                    for (Field f2 : fields2) {
                        // 相同的字段
                        if (f1.getName().equals(f2.getName())) {
                            Object[] obj = new Object[]{value};
                            FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                            break;
                        }
                    }
                }
            }
            // 特定字段赋值
            for (String[] strings : assignmentField) {
                // Pairs are read from the current source element; a null result is still written,
                // overriding the name-matched value.
                Object[] obj = new Object[]{FieldUtil.getPropertyMethod(sourceBean, strings[1])};
                FieldUtil.setPropertyMethod(targetBean, strings[0], obj);
            }
            for (String field : nullField) {
                FieldUtil.setPropertyMethod(targetBean, field, new Object[]{null});
            }
        }

        return targetBeanList;
    }


    /**
     * allBean 转 listBean 根据target所需去获取source的值。
     *
     * @param targetBeanClass 需要生成的Class
     * @param sourceBeanList  参照值
     * @param onFieldListener 复杂赋值
     * @param <T>
     * @param <V>
     * @return
     */
    public static <T, V> List<T> toSuperBeanList(Class<T> targetBeanClass, List<V> sourceBeanList, OnFieldListener<T, V> onFieldListener) throws Exception {
        List<T> targetBeanList = new ArrayList<>();
        // Combines toSuperBean's field lists with the per-element pairs and clears used by the
        // listener form of toBeanList.
        FieldBuild<T, V> fieldBuild = onFieldListener.onField(new FieldBuild<T, V>());
        List<String[]> assignmentField = fieldBuild.getAssignmentField();
        List<String> nullField = fieldBuild.getNullField();
        for (Object sourceBean : sourceBeanList) {
            T targetBean = targetBeanClass.newInstance();
            targetBeanList.add(targetBean);
            Class targetClass = Class.forName(targetBean.getClass().getName());
            Class filterClass = Class.forName(sourceBean.getClass().getName());
            Field[] fields1 = getSuperField(filterClass);
            Field[] fields2 = getSuperField(targetClass);
            for (Field f1 : fields1) {
                // 过滤的字段
                Object value = FieldUtil.getPropertyMethod(sourceBean, f1.getName());
                if (value != null) {
                    for (Field f2 : fields2) {
                        // 相同的字段
                        if (f1.getName().equals(f2.getName())) {
                            Object[] obj = new Object[]{value};
                            FieldUtil.setPropertyMethod(targetBean, f2.getName(), obj);
                            break;
                        }
                    }
                }
            }
            // 特定字段赋值
            for (String[] strings : assignmentField) {
                Object[] obj = new Object[]{FieldUtil.getPropertyMethod(sourceBean, strings[1])};
                FieldUtil.setPropertyMethod(targetBean, strings[0], obj);
            }
            for (String field : nullField) {
                FieldUtil.setPropertyMethod(targetBean, field, new Object[]{null});
            }
        }
        return targetBeanList;
    }


    /**
     * Concatenates the class's own declared fields with those of its direct superclass only;
     * fields further up the hierarchy are not included. obj must have a superclass, since
     * getSuperclass returns null for Object, interfaces and primitives.
     */
    private static Field[] getSuperField(Class obj) {
        Field[] declaredFields = obj.getDeclaredFields();
        Field[] declaredParentFields = obj.getSuperclass().getDeclaredFields();
        // When the parent declares nothing, the child's own array is returned without copying.
        if (declaredParentFields.length == 0) {
            return declaredFields;
        }
        // Child fields come first, then parent fields: with 3 own and 2 parent fields the result
        // has 5 entries, and the parent's sit at indices 3 and 4. The order matters because the
        // copy loops stop at the first target name match.
        Field[] fields = new Field[declaredParentFields.length + declaredFields.length];
        for (int i = 0; i < declaredFields.length; i++) {
            fields[i] = declaredFields[i];
        }
        for (int i = 0; i < declaredParentFields.length; i++) {
            fields[declaredFields.length + i] = declaredParentFields[i];
        }
        return fields;
    }
}
