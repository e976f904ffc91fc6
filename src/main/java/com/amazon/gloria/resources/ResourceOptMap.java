/*
 * Exposes an app's R class as a two-level lookup for scripts. The first level picks a resource
 * type by name, ignoring case. The second level resolves a resource name to a value. Each
 * second-level map finds the matching nested class of R by reflection and reads the static int
 * field for the name. It then turns that id into a value through a type-specific lookup using the
 * current Context, and caches the result. The two Script proxy classes route property reads to the
 * opt methods.
 */
package com.amazon.gloria.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import com.amazon.gloria.Script;
import com.amazon.gloria.binding.IOptArray;
import com.amazon.gloria.binding.IOptMap;
import com.amazon.gloria.property.DrawableBuilder;
import com.amazon.gloria.property.StateListAnimatorBuilder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wrapper to provide a map lookup for typed resource types, such as R.string.foo, R.id.bar, etc.
 * Note: each leaf node is an IOptMap that resolves names through a lookup function
 */
public class ResourceOptMap implements IOptMap {

    /**
     * Held weakly; once it is collected, lookups yield null.
     */
    private final WeakReference<Context> mContext;
    private final Map<String, IOptMap> mMap;
    private final Class<?> mRClass;

    public ResourceOptMap(Context context, Class RClass) {
        mContext = new WeakReference<>(context);
        mRClass = RClass;
        // Case-insensitive, so "String" and "string" select the same map.
        mMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Both array maps read ids from the array nested class but are exposed under distinct JSON
        // names, one returning strings and one returning integers.
        addMap("array", "string_array", new InnerResourceOptMap<IOptArray>() {
            @Override
            protected IOptArray lookup(Context context, int id) {
                return new InnerResourceArray<>(context.getResources().getStringArray(id));
            }
        });
        addMap("array", "int_array", new InnerResourceOptMap<IOptArray>() {
            @Override
            protected IOptArray lookup(Context context, int id) {
                int[] data = context.getResources().getIntArray(id);
                InnerResourceArray array;
                // A null array is wrapped as an empty array whose length is 0 and whose get
                // returns null.
                if (data == null) {
                    array =  new InnerResourceArray<Integer>(null);
                } else {
                    Integer[] iData = new Integer[data.length];
                    for (int i = 0; i < data.length; ++i) {
                        iData[i] = Integer.valueOf(data[i]);
                    }
                    array =  new InnerResourceArray<>(iData);
                }
                return array;
            }
        });
        addMap("attr", new InnerResourceOptMap<TypedArray>() {
            @Override
            protected TypedArray lookup(Context context, int id) {
                int[] attrs = { id };
                // The TypedArray holds the single attribute as resolved against the Context's
                // theme.
                return context.obtainStyledAttributes(attrs);
            }
        });
        addMap("animator", "state_list_animator", new InnerResourceOptMap<StateListAnimatorBuilder>() {
            @Override
            protected StateListAnimatorBuilder lookup(Context context, int id) {
                // Builders keep only the id, so the actual animator or drawable is created later
                // by the builder, not here.
                return new StateListAnimatorBuilder(id);
            }
        });
        addMap("bool", new InnerResourceOptMap<Boolean>() {
            @Override
            protected Boolean lookup(Context context, int id) {
                return context.getResources().getBoolean(id);
            }
        });
        addMap("color", new InnerResourceOptMap<ColorStateList>() {
            @Override
            protected ColorStateList lookup(Context context, int id) {
                return context.getResources().getColorStateList(id);
            }
        });
        addMap("dimen", new InnerResourceOptMap<Float>() {
            @Override
            protected Float lookup(Context context, int id) {
                return context.getResources().getDimension(id);
            }
        });
        addMap("drawable", new InnerResourceOptMap<DrawableBuilder>() {
            @Override
            protected DrawableBuilder lookup(Context context, int id) {
                return new DrawableBuilder(id);
            }
        });
        addMap("id", new InnerResourceOptMap<Integer>() {
            @Override
            protected Integer lookup(Context context, int id) {
                // Id, layout, style and transition lookups return the raw resource id unchanged.
                return id;
            }
        });
        addMap("integer", new InnerResourceOptMap<Integer>() {
            @Override
            protected Integer lookup(Context context, int id) {
                return context.getResources().getInteger(id);
            }
        });
        addMap("layout", new InnerResourceOptMap<Integer>() {
            @Override
            protected Integer lookup(Context context, int id) {
                return id;
            }
        });
        addMap("string", new InnerResourceOptMap<String>() {
            @Override
            protected String lookup(Context context, int id) {
                return context.getResources().getString(id);
            }
        });
        addMap("style", new InnerResourceOptMap<Integer>() {
            @Override
            protected Integer lookup(Context context, int id) {
                return id;
            }
        });
        addMap("transition", new InnerResourceOptMap<Integer>() {
            @Override
            protected Integer lookup(Context context, int id) {
                return id;
            }
        });
    }

    @Override
    public IOptMap opt(String name) {
        return mMap.get(name);
    }

    /**
     * The refType names the nested R class searched for field ids; the first overload also uses it
     * as the lookup key, and the second uses jsonName instead.
     */
    private void addMap(String refType,  InnerResourceOptMap<?> map) {
        map.setKey(refType);
        mMap.put(refType, map);
    }

    private void addMap(String refType, String jsonName,  InnerResourceOptMap<?> map) {
        map.setKey(refType);
        mMap.put(jsonName, map);
    }

    /**
     * Script proxy that resolves a reference name through an InnerResourceOptMap
     */
    @Script.ProxyObject(InnerResourceOptMap.class)
    static public class InnerResourceOptMapWrapper {
        @Script.PROXY_GET
        static public Object get(InnerResourceOptMap map, String reference) {
            return map.opt(reference);
        }
    }

    /**
     * Maps the reference names of one resource type (string, bool, color, id, etc.) to
     * their resolved values, caching each lookup
     * @param <T> resolved value type
     */
    private abstract class InnerResourceOptMap<T> implements IOptMap {

        protected final Map<String, T> mMap;
        /**
         * Null when R declares no nested class for this type; getRef then returns -1 and every
         * lookup yields null.
         */
        protected Class<?> mClass;

        InnerResourceOptMap() {
            mMap = new HashMap<>();
        }

        protected void setKey(String key) {
            mClass = getSubclass(key);
        }

        @Override
        public T opt(String name) {
            T value = mMap.get(name);
            if (value == null) {
                int ref = getRef(mClass, name);
                if (ref != -1) {
                    Context context = mContext.get();
                    if (context != null) {
                        value = lookup(context, ref);
                    }
                }
                mMap.put(name, value);
            }
            return value;
        }

        protected abstract T lookup(Context context, int ref);
    }

    @Script.ProxyObject(ResourceOptMap.class)
    static public class ResourceOptMapWrapper {
        @Script.PROXY_GET
        static public Object get(ResourceOptMap map, String reference) {
            return map.opt(reference);
        }
    }

    /**
     * Compares simple names ignoring case and returns the first matching nested class, or null.
     */
    private Class <?> getSubclass(String subClassName) {
        for (Class c: mRClass.getDeclaredClasses()) {
            if (c.getSimpleName().equalsIgnoreCase(subClassName)) {
                return c;
            }
        }
        return null;
    }

    /**
     * getField finds only public fields; only static int fields count. A missing or inaccessible
     * field, or a field of another type, yields -1.
     */
    private static int getRef(Class cls, String fieldName) {
        int ret = -1;
        // The R class may not declare this resource type
        if (cls == null) {
            return ret;
        }
        try {
            Field field = cls.getField(fieldName);
            if (Modifier.isStatic(field.getModifiers())) {
                Class t = field.getType();
                if (t == int.class) {
                    ret = field.getInt(null);
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
        return ret;
    }

    private static class InnerResourceArray<T> implements IOptArray {
        T[] mData;

        protected InnerResourceArray(T[] values) {
            mData = values;
        }

        public Object get(int index) {
            Object value = null;
            if (mData != null) {
                // Negative indices count from the end. With length 3, index -1 reads element 2,
                // while -4 becomes -1, falls out of range, and returns null.
                if (index < 0) {
                    index += mData.length;
                }
                if (index >= 0 && index < mData.length) {
                    value = mData[index];
                }
            }
            return value;
        }

        public int length() {
            return (mData != null) ? mData.length : 0;
        }
    }
}
