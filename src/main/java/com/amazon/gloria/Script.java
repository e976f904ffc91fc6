/*
 * Annotations that mark the classes and members a script context exposes to scripts. A Wrapper
 * class holds static accessors whose first argument is an instance of the wrapped class; a
 * ProxyObject class routes property reads on instances of its class to its PROXY_GET method.
 * They are kept at run time, since IScriptContext implementations read them by reflection.
 */
package com.amazon.gloria;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class Script {
    /**
     * Static accessors for instances of value, exposed under name (the simple name of value when
     * empty).
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Wrapper {
        Class<?> value();
        String name() default "";
    }

    /**
     * Property reads on instances of value go to the PROXY_GET method of the annotated class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ProxyObject {
        Class<?> value();
    }

    /** Getter of the named property: static, taking the instance. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface GET {
        String value();
    }

    /** Setter of the named property: static, taking the instance and the new value. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface SET {
        String value();
    }

    /** A method callable on instances, under its own name: static, taking the instance first. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface METHOD {
    }

    /** The lookup of a ProxyObject: static, taking the instance and the property name. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface PROXY_GET {
    }

    /** A static field exposed as a constant of the wrapper. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface CONSTANT {
    }

    private Script() {
    }
}
