package amazon.fluid.util;

import android.util.Log;

import com.google.common.base.Predicate;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

public final class ReflectionUtil {


    private static final String LOG_TAG = ReflectionUtil.class.getName();

    private ReflectionUtil() {}

    /**
     * Looks for and retrieves a method on a provided class, optionally looking in superclasses.
     *
     * @param clazz The class to retrieve the object from
     * @param methodName The name of the desired method
     * @param searchClassHierarchy If true, will search through super classes until object is found.
     * @param parameterTypes The ordered list of parameter types, of the desired method.
     * @return The {@link java.lang.reflect.Method} with the provided name, params, and in the class
     *         hierarchy (if indicated).
     *         Otherwise, null when cannot be found or cannot be accessed.
     */
    public static Method getMethod(Class<?> clazz, String methodName, boolean searchClassHierarchy, Class<?>... parameterTypes) {
        // Only a missing class throws; a method that cannot be found or reached yields null.
        if (clazz == null) {
            throw new IllegalArgumentException("No class provided");
        }

        Method declaredMethod = null;
        try {
            // getDeclaredMethod also finds non-public methods, which is why setAccessible follows.
            declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
            declaredMethod.setAccessible(true);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Not able to access method: " + methodName + ", from class: " + clazz + ", params: "
                    + parameterTypes, e);
            declaredMethod = null;
        } catch (NoSuchMethodException e) {
            if (searchClassHierarchy) {
                Class<?> superclass = clazz.getSuperclass();
                if (superclass != null) {
                    // Recurses up the hierarchy until the method is found or the superclass is
                    // null.
                    return getMethod(superclass, methodName, searchClassHierarchy, parameterTypes);
                }
            }
        }
        return declaredMethod;
    }

    /**
     * Looks for and retrieves a field on a provided class, optionally looking in its superclasses.
     *
     * @param clazz The class to retrieve the field from
     * @param fieldName The name of the desired field
     * @param searchClassHierarchy If true, will search through super classes until name is found
     * @return The field with the provided name and class hierarchy (if indicated). Otherwise,
     *         null when cannot be found or cannot be accessed.
     * @throws IllegalArgumentException if no class is provided
     */
    public static Field getField(Class<?> clazz, String fieldName, boolean searchClassHierarchy) throws IllegalArgumentException {
        // Only a missing class throws; a field that cannot be found or reached yields null.
        if (clazz == null) {
            throw new IllegalArgumentException("No class provided");
        }

        Field declaredField = null;
        try {
            declaredField = clazz.getDeclaredField(fieldName);
            declaredField.setAccessible(true);
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Not able to access field: " + fieldName + ", from class: " + clazz, e);
            declaredField = null;
        } catch (NoSuchFieldException e) {
            if (searchClassHierarchy) {
                Class<?> superclass = clazz.getSuperclass();
                if (superclass != null) {
                    // Recurses up the hierarchy until the field is found or the superclass is
                    // null.
                    return getField(superclass, fieldName, searchClassHierarchy);
                }
            }
        }
        return declaredField;
    }

    /**
     * Retrieves all the fields that are annotated with the specified annotation class
     *
     * @param annotatedFields the resulting collection of annotated fields
     * @param clazz the class with fields to search
     * @param annotationClass the annotation class indicating the fields we are interested in
     */
    public static void getAnnotatedFields(Collection<Field> annotatedFields, Class<?> clazz, final Class<? extends Annotation> annotationClass) {
        Predicate<Field> annotatedFilter = new Predicate<Field>() {

            @Override
            public boolean apply(Field field) {
                return field.isAnnotationPresent(annotationClass);
            }
        };
        getFields(annotatedFields, clazz, annotatedFilter);
    }

    /**
     * Retrieves all the methods that are annotated with the specified annotation class
     *
     * @param annotatedMethods the resulting collection of annotated methods
     * @param clazz the class with methods to search
     * @param annotationClass the annotation class indicating the methods we are interested in
     */
    public static void getAnnotatedMethods(Collection<Method> annotatedMethods, Class<?> clazz, final Class<? extends Annotation> annotationClass) {
        Predicate<Method> annotatedFilter = new Predicate<Method>() {

            @Override
            public boolean apply(Method method) {
                return method.isAnnotationPresent(annotationClass);
            }
        };
        getMethods(annotatedMethods, clazz, annotatedFilter);
    }

    /**
     * Adds declared methods of clazz and each superclass, stopping before Object. A null filter
     * accepts everything. clazz must not be an interface or a primitive, whose superclass is null
     * and would throw here.
     */
    public static void getMethods(Collection<Method> results, Class<?> clazz, Predicate<Method> filter) {
        Class<?> searchClass = clazz;
        while (searchClass != Object.class) {
            Method[] methods = searchClass.getDeclaredMethods();
            for (Method method : methods) {
                if (filter == null || filter.apply(method)) {
                    results.add(method);
                }
            }
            searchClass = searchClass.getSuperclass();
        }
    }

    /**
     * Same walk as getMethods, for fields. Shadowed fields from superclasses are included as well.
     */
    public static void getFields(Collection<Field> results, Class<?> clazz, Predicate<Field> filter) {
        Class<?> searchClass = clazz;
        while (searchClass != Object.class) {
            Field[] fields = searchClass.getDeclaredFields();
            for (Field field : fields) {
                if (filter == null || filter.apply(field)) {
                    results.add(field);
                }
            }
            searchClass = searchClass.getSuperclass();
        }
    }


}
