/*
 * readField walks from the object's class up through its superclasses and returns the first field
 * of that name; getFieldValue wraps it, turning null and any failure into the default.
 */
package com.networkbench.agent.impl.util.reflect;

import java.lang.reflect.Field;

/**
 * Reads fields, including private and inherited ones, without throwing.
 */
public class ReflectUtils {

    /**
     * The field's value, or defaultValue when the target is null or the field cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object target, String fieldName, T defaultValue) {
        try {
            Object value = readField(target, fieldName, true);
            // Unchecked cast: a value of another type surfaces as ClassCastException where the
            // caller uses it, not here.
            return value == null ? defaultValue : (T) value;
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    /**
     * The field's value, or null when it cannot be read. Without forceAccess only accessible
     * fields are read.
     */
    public static Object readField(Object target, String fieldName, boolean forceAccess) {
        if (target == null) {
            return null;
        }
        // Because the search starts at the runtime class, a subclass field shadows a same-named
        // superclass field.
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                if (forceAccess) {
                    field.setAccessible(true);
                }
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Throwable e) {
                // Any other failure, such as a refused setAccessible, ends the search instead of
                // trying superclasses.
                return null;
            }
        }
        return null;
    }
}
