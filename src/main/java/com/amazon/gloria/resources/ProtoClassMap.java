/*
 * Maps inflation names to reflective constructors of prototype classes that take (JSONObject, Ids,
 * IAttributes). put registers a prototype class together with the object class it builds. For a
 * name that was never registered, opt loads the named class, first as given and then with each
 * prefix. It then picks the registered entry whose object class is the most specific supertype of
 * the loaded class, and caches that choice under the name.
 */
package com.amazon.gloria.resources;

import android.text.TextUtils;

import com.amazon.gloria.binding.IAttributes;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProtoClassMap<PROTO_CLASS, OBJECT_CLASS> {
    private final Class<PROTO_CLASS> mBaseProtoClass;
    private final Class<OBJECT_CLASS> mBaseObjectClass;
    /**
     * Tried in the given order; the first prefix that loads a class wins.
     */
    private final String[] mPrefixes;
    /**
     * Values can be null for names that lazily resolved to no entry.
     */
    private final Map<String, ProtoClassInflater<PROTO_CLASS, OBJECT_CLASS>> mMap;

    public ProtoClassMap(Class<PROTO_CLASS> protoBaseClass, Class<OBJECT_CLASS> objectBaseClass, String... prefixes) {
        mBaseProtoClass = protoBaseClass;
        mBaseObjectClass = objectBaseClass;
        mPrefixes = prefixes;
        mMap = new HashMap<>();
    }

    /**
     * Checks run before anything is stored, so a rejected registration leaves the map unchanged.
     * The ProtoClassInflater constructor also throws if the prototype constructor is missing.
     */
    public void put(String inflationName, Class<? extends PROTO_CLASS> protoClass, Class<? extends OBJECT_CLASS> objectClass) {
        if (TextUtils.isEmpty(inflationName)) {
            throw new IllegalArgumentException("Invalid inflation name");
        }

        if (protoClass == null) {
            throw new IllegalArgumentException("Prototype class must not be null");
        }

        if (objectClass == null) {
            throw new IllegalArgumentException("Object class must not be null");
        }

        if (!mBaseProtoClass.isAssignableFrom(protoClass)) {
            throw new IllegalArgumentException("Invalid prototype class");
        }

        mMap.put(inflationName, new ProtoClassInflater<PROTO_CLASS, OBJECT_CLASS>(inflationName, protoClass, objectClass));
    }

    public Constructor<? extends PROTO_CLASS> opt(String className) {
        ProtoClassInflater<PROTO_CLASS, OBJECT_CLASS> resource = mMap.get(className);
        Constructor<? extends PROTO_CLASS> constructor;
        // A cached null can't be told apart from an absent key, so names that resolved to nothing
        // are searched again on every call.
        if (resource != null) {
            constructor = resource.constructor;
        } else {
            // Lazy evaluation
            resource = findBestSubclass(className);
            // The found entry is stored under the new name as well, so it also takes part in later
            // best-subclass searches.
            mMap.put(className, resource);
            constructor = resource != null ? resource.constructor : null;
        }
        return constructor;
    }

    @SuppressWarnings("unchecked")
    private ProtoClassInflater findBestSubclass(String name) {
        Class<?> objectClass = findClassByName(name);
        for (String prefix : mPrefixes) {
            if (objectClass == null) {
                objectClass = findClassByName(prefix + name);
            }
        }
        if (objectClass == null) {
            objectClass = mBaseObjectClass;
        }

        ProtoClassInflater bestSubclass = null;
        for (ProtoClassInflater<PROTO_CLASS, OBJECT_CLASS> resource : mMap.values()) {
            if (resource != null && resource.objectClass.isAssignableFrom(objectClass)) {
                if (bestSubclass == null || bestSubclass.objectClass.isAssignableFrom(resource.objectClass)) {
                    bestSubclass = resource;
                }
            }
        }

        return bestSubclass;
    }

    /**
     * A class that can't be found yields null instead of an exception.
     */
    private Class<? extends OBJECT_CLASS> findClassByName(String className) {
        Class<? extends OBJECT_CLASS> objectClass = null;
        try {
            objectClass = Class.forName(className).asSubclass(mBaseObjectClass);
        } catch (ClassNotFoundException | ClassCastException e) {
        }
        return objectClass;
    }

    /**
     * The constructor is resolved at registration, so a prototype without a public (JSONObject,
     * Ids, IAttributes) constructor fails in put rather than at inflation.
     */
    private static class ProtoClassInflater<PROTO_CLASS, OBJECT_CLASS> {
        public final String name;
        public final Class<? extends PROTO_CLASS> protoClass;
        public final Class<? extends OBJECT_CLASS> objectClass;
        public final Constructor<? extends PROTO_CLASS> constructor;

        public ProtoClassInflater(String name, Class<? extends PROTO_CLASS> protoClass, Class<? extends OBJECT_CLASS> objectClass) {
            try {
                this.name = name;
                this.protoClass = protoClass;
                this.objectClass = objectClass;
                constructor = protoClass.getConstructor(JSONObject.class, Ids.class, IAttributes.class);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Prototype class [" + name + "] does not have a constructor", e);
            }
        }

        @Override
        public String toString() {
            return "ProtoClassInflater<"+name+","+protoClass+","+objectClass+">";
        }
    }
}
