/*
 * Reads a field by reflection, looking in the target's class and then each superclass, so
 * inherited private fields are found and a subclass field hides a same-named one above it.
 */
package com.symelin.gym.utils;

import java.lang.reflect.Field;

/**
 * 反射工具
 */
public class ReflectionUtil {

    /**
     * 读取对象的(私有)成员变量,在本类中找不到时依次向父类查找
     */
    public static Object getValue(Object target, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Class<?> clazz = target.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
