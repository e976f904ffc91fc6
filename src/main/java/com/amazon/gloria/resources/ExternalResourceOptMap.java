/*
 * Like ResourceOptMap, a two-level lookup of resources for expressions (map.color.accent), but
 * for a package whose R class is not at hand: names resolve through Resources.getIdentifier in
 * that package. Strings, colours, dimensions, booleans, integers and drawables give their values;
 * other types give the resource id. The two Script proxy classes route property reads to opt.
 */
package com.amazon.gloria.resources;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;

import com.amazon.gloria.Script;
import com.amazon.gloria.binding.IOptMap;
import com.amazon.gloria.property.DrawableBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ExternalResourceOptMap implements IOptMap {
    private final WeakReference<Context> mContext;
    private final String mPackageName;
    private final Map<String, InternalResourceOptMap> mMap = new HashMap<>();

    /**
     * @param context a context whose resources hold the package's resources
     * @param packageName the package that defines them
     */
    public ExternalResourceOptMap(Context context, String packageName) {
        mContext = new WeakReference<>(context);
        mPackageName = packageName;
    }

    @Override
    public IOptMap opt(String type) {
        InternalResourceOptMap map = mMap.get(type);
        if (map == null) {
            map = new InternalResourceOptMap(type);
            mMap.put(type, map);
        }
        return map;
    }

    /**
     * The resources of one type, resolved by name; a missing name or context yields null.
     */
    public class InternalResourceOptMap implements IOptMap {
        private final String mType;

        InternalResourceOptMap(String type) {
            mType = type;
        }

        @Override
        public Object opt(String name) {
            Context context = mContext.get();
            if (context == null) {
                return null;
            }
            Resources resources = context.getResources();
            int id = resources.getIdentifier(name, mType, mPackageName);
            if (id == 0) {
                return null;
            }
            switch (mType) {
                case "string":
                    return resources.getString(id);
                case "color":
                    return ResourcesCompat.getColorStateList(resources, id, context.getTheme());
                case "dimen":
                    return resources.getDimension(id);
                case "bool":
                    return resources.getBoolean(id);
                case "integer":
                    return resources.getInteger(id);
                case "drawable":
                    return new DrawableBuilder(id);
                default:
                    return id;
            }
        }
    }

    @Script.ProxyObject(ExternalResourceOptMap.class)
    public static class ExternalResourceOptMapWrapper {
        @Script.PROXY_GET
        public static Object get(ExternalResourceOptMap map, String reference) {
            return map.opt(reference);
        }
    }

    @Script.ProxyObject(InternalResourceOptMap.class)
    public static class InternalResourceOptMapWrapper {
        @Script.PROXY_GET
        public static Object get(InternalResourceOptMap map, String reference) {
            return map.opt(reference);
        }
    }
}
