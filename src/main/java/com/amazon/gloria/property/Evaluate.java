/*
 * Converts loosely typed attribute values (JSON values, strings, numbers, Dimension objects and
 * TypedArray entries) into concrete Android values such as booleans, numbers, colors, color state
 * lists, dimensions, ids, intents, shapes, outlines and drawables. Most converters follow one
 * order: a non-empty string is first looked up in the IAttributes context, and if that yields a
 * value the method recurses on it, so a string can name another attribute; only otherwise is the
 * string parsed literally. TypedArray inputs are read at index 0. Failures are logged through GLog
 * and answered with a default or null. Composite converters such as asShape and asColorStateList
 * build their results by calling the scalar converters on each field.
 */
package com.amazon.gloria.property;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;

import com.amazon.gloria.binding.Dimension;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.ColorStateListResourceMap;
import com.amazon.gloria.resources.Ids;
import com.amazon.gloria.util.GLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Evaluate {
  private static final String TAG = GLog.applyPrefix(Evaluate.class.getSimpleName());
  /**
   * Greedy match from the first '(' to the last ')'; asAndroidIntent uses the text before the
   * match as the action.
   */
  private static final Pattern COMMAND_PATTERN = Pattern.compile("\\(.*\\)");

  /** Maps string to shape type. */
  private static final Map<String, Integer> sShapeTypeMap =
      new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

  static {
    // The case-insensitive comparator lets "Oval", "RECT" or "Rectangle" resolve; "rect" and
    // "rectangle" are aliases for the same type.
    sShapeTypeMap.put("rectangle", GradientDrawable.RECTANGLE);
    sShapeTypeMap.put("rect", GradientDrawable.RECTANGLE);
    sShapeTypeMap.put("oval", GradientDrawable.OVAL);
  }

  /** Maps string to gradient type. */
  private static final Map<String, Integer> sGradientTypeMap =
      new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

  static {
    // Read by asShape for a gradient's "type" key; it also uses the case-insensitive comparator.
    sGradientTypeMap.put("linear", GradientDrawable.LINEAR_GRADIENT);
    sGradientTypeMap.put("radial", GradientDrawable.RADIAL_GRADIENT);
    sGradientTypeMap.put("sweep", GradientDrawable.SWEEP_GRADIENT);
  }

  /**
   * Numbers are true when non-zero, and a Dimension is true when its value is non-zero. A string
   * with no context entry goes to Boolean.parseBoolean, which never throws, so "yes" or "1" give
   * false rather than defValue. Only an empty string or an unhandled type reaches defValue.
   */
  public static boolean asBoolean(Object object, IAttributes context, boolean defValue) {
    if (object == null || object == JSONObject.NULL) {
      return false;
    }
    if (object instanceof Boolean) {
      return (Boolean) object;
    }
    if (object instanceof Number) {
      // Compares as double so that 0.5 counts as true; intValue would truncate it to 0.
      return ((Number) object).doubleValue() != 0.0;
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asBoolean(v, context, defValue);
      } else {
        return Boolean.parseBoolean((String) object);
      }
    }
    if (object instanceof Dimension) {
      return ((Dimension) object).value != 0;
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      return attrs.getBoolean(0, defValue);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return defValue;
  }

  /**
   * Unlike the other converters, an empty string is still looked up and then returned unchanged.
   * Whole-number Float and Double values print without a fraction: 3.0f gives "3", while 2.5 falls
   * through to toString and gives "2.5".
   */
  public static String asString(Object object, IAttributes context, String defValue) {
    if (object == null) {
      return defValue;
    }
    if (object instanceof Float) {
      // The narrowing cast saturates, so 1e10f becomes Integer.MAX_VALUE, the comparison fails,
      // and the value is printed by toString as "1.0E10".
      int f = (int) ((float) (Float) object);
      if ((float) (Float) object == (float) f) {
        return String.valueOf(f);
      }
    }
    if (object instanceof Double) {
      int d = (int) ((double) (Double) object);
      if ((double) (Double) object == (double) d) {
        return String.valueOf(d);
      }
    }
    if (object instanceof String) {
      Object v = context.get((String) object);
      if (v != null) {
        return asString(v, context, defValue);
      }
      return (String) object;
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      return attrs.getString(0);
    }
    return object.toString();
  }

  /**
   * A string that fails to parse is logged, skips the TypedArray branch, and ends at the final
   * warning with defValue.
   */
  public static float asFloat(Object object, IAttributes context, float defValue) {
    if (object instanceof Number) {
      return ((Number) object).floatValue();
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asFloat(v, context, defValue);
      }
      try {
        return Float.parseFloat((String) object);
      } catch (NumberFormatException e) {
        GLog.w(TAG, object, e);
      }
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      return attrs.getFloat(0, defValue);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return defValue;
  }

  /**
   * A Number is truncated by intValue, so 2.9 gives 2. Integer.parseInt rejects a string like
   * "2.5", which therefore returns defValue.
   */
  public static int asInteger(Object object, IAttributes context, int defValue) {
    if (object instanceof Number) {
      return ((Number) object).intValue();
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asInteger(v, context, defValue);
      }
      try {
        return Integer.parseInt((String) object);
      } catch (NumberFormatException e) {
        GLog.w(TAG, object, e);
      }
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      return attrs.getInteger(0, defValue);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return defValue;
  }

  /**
   * Follows the same order as asInteger, but uses long arithmetic for numbers and strings.
   */
  public static long asLong(Object object, IAttributes context, long defValue) {
    if (object instanceof Number) {
      return ((Number) object).longValue();
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asLong(v, context, defValue);
      }
      try {
        return Long.parseLong((String) object);
      } catch (NumberFormatException e) {
        GLog.w(TAG, object, e);
      }
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      return attrs.getInt(0, (int) defValue);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return defValue;
  }

  /**
   * A Number is taken as a packed ARGB int. Strings go through Color.parseColor, which accepts
   * forms like "#RRGGBB", "#AARRGGBB" or a named color. A ColorStateList collapses to its default
   * color.
   */
  public static int asColor(Object object, IAttributes context, int defValue) {
    if (object instanceof Number) {
      return ((Number) object).intValue();
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asColor(v, context, defValue);
      }
      try {
        return Color.parseColor((String) object);
      } catch (IllegalArgumentException e) {
        GLog.w(TAG, object, e);
      }
    }
    if (object instanceof ColorStateList) {
      return ((ColorStateList) object).getDefaultColor();
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      return attrs.getColor(0, defValue);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return defValue;
  }

  /**
   * Supplies the shared state-name map from ColorStateListResourceMap as the table for state keys.
   */
  public static ColorStateList asColorStateList(Object object, IAttributes context, int defColor) {
    return asColorStateList(object, context, ColorStateListResourceMap.getStates(), defColor);
  }

  /**
   * Accepts an existing list, a single color given as a string or number, or a JSON array of
   * entries. Each entry holds "color", "alpha" and state-name keys taken from states.
   */
  public static ColorStateList asColorStateList(Object object, IAttributes context,
      Map<String, Integer> states, int defColor) {
    if (object instanceof ColorStateList) {
      return (ColorStateList) object;
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asColorStateList(v, context, states, defColor);
      }
      // As in asColor, a malformed color string is logged and falls back to defColor.
      try {
        return ColorStateList.valueOf(Color.parseColor((String) object));
      } catch (IllegalArgumentException e) {
        GLog.w(TAG, object, e);
        return ColorStateList.valueOf(defColor);
      }
    }
    if (object instanceof Number) {
      return ColorStateList.valueOf(((Number) object).intValue());
    }
    // Each entry becomes one state set and one color, kept in array order. Android picks the first
    // state set that matches, so an entry with no state keys matches everything and hides any
    // later entries. Example: [{"k":true,"color":"#FF0000"},{"color":"#000000"}], where states
    // maps k to N, gives state sets [[N],[]] and colors [red, black].
    if (object instanceof JSONArray) {
      JSONArray array = (JSONArray) object;
      int length = array.length();
      if (length > 0) {
        int[][] stateSets = new int[length][];
        int[] colors = new int[length];
        for (int i = 0; i < length; i++) {
          try {
            JSONObject stateColor = array.getJSONObject(i);
            // Per-entry defaults: an entry without "color" is black, and one without "alpha" keeps
            // the color's own alpha.
            int color = Color.BLACK;
            float alpha = 1f;
            Iterator<String> keys = stateColor.keys();
            List<Integer> attributeStates = new ArrayList<Integer>();
            while (keys.hasNext()) {
              String key = keys.next();
              if ("color".equalsIgnoreCase(key)) {
                color = asColor(stateColor.get(key), context, Color.BLACK);
              } else if ("alpha".equalsIgnoreCase(key)) {
                alpha = asFloat(stateColor.get(key), context, 1f);
              } else if (states.containsKey(key)) {
                int state = states.get(key);
                if (!asBoolean(stateColor.get(key), context, false)) {
                  // A negated id is Android's way of requiring that a state is not set, so
                  // {"k":false} yields -N.
                  state = -state;
                }
                attributeStates.add(state);
              }
            }
            // The alpha multiplies the color's existing alpha; "#80FF0000" with alpha 0.5 gives
            // 128*0.5=64, so the result is 0x40FF0000.
            colors[i] = adjustAlpha(color, alpha);
            stateSets[i] = new int[attributeStates.size()];
            for (int s = 0; s < attributeStates.size(); s++) {
              stateSets[i][s] = attributeStates.get(s);
            }
          } catch (JSONException e) {
            // A single element that is not a JSON object discards the whole list in favor of
            // defColor.
            GLog.w(TAG, object, "Invalid item at index " + i);
            return ColorStateList.valueOf(defColor);
          }
        }
        return new ColorStateList(stateSets, colors);
      } else {
        GLog.w(TAG, object, "Must contain at least one state");
        return ColorStateList.valueOf(defColor);
      }
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = (TypedArray) object;
      return attrs.getColorStateList(0);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return ColorStateList.valueOf(defColor);
  }

  /**
   * Returns null when nothing resolves. A TypedArray yields a builder for its resource id, or for
   * 0 if no resource is set.
   */
  public static StateListAnimatorBuilder asStateListAnimatorBuilder(Object object,
      IAttributes context) {
    if (object instanceof StateListAnimatorBuilder) {
      return (StateListAnimatorBuilder) object;
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asStateListAnimatorBuilder(v, context);
      }
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      return new StateListAnimatorBuilder(attrs.getResourceId(0, 0));
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return null;
  }

  /**
   * Numbers are tagged with defaultUnit. Strings are parsed by Dimension.parseDimension, which
   * also receives defaultUnit. On every path the result is a Dimension, never null.
   */
  public static Dimension asDimension(Object object, IAttributes context,
      int defaultUnit) {
    if (object instanceof Dimension) {
      return (Dimension) object;
    }
    if (object instanceof Number) {
      return new Dimension(((Number) object).floatValue(), defaultUnit);
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asDimension(v, context, defaultUnit);
      }
      try {
        if (object.equals("auto")) {
          // "auto" is matched case-sensitively and encoded as value 0 with unit COMPLEX_UNIT_AUTO.
          // The unit is interpreted by Dimension, not here.
          return new Dimension(0, Dimension.COMPLEX_UNIT_AUTO);
        }
        return Dimension.parseDimension((String) object, defaultUnit);
      } catch (NumberFormatException e) {
        GLog.w(TAG, object, e);
      }
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      // The TypedArray dimension is already in pixels.
      return new Dimension(attrs.getDimension(0, 0), TypedValue.COMPLEX_UNIT_PX);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return new Dimension(0, defaultUnit);
  }

  /**
   * The result is in pixels. A Dimension is converted through metrics, while a plain Number is
   * returned as-is and is therefore treated as pixels already. TypedArray.getDimension also
   * returns pixels.
   */
  public static float asFloatDimension(Object object, IAttributes context, DisplayMetrics metrics,
      float defValue) {
    if (object instanceof Dimension) {
      return ((Dimension) object).toFloat(metrics);
    }
    if (object instanceof Number) {
      return ((Number) object).floatValue();
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asFloatDimension(v, context, metrics, defValue);
      }
      try {
        Dimension dimension = Dimension.parseDimension((String) object);
        return dimension.toFloat(metrics);
      } catch (NumberFormatException e) {
        GLog.w(TAG, object, e);
      }
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      return attrs.getDimension(0, defValue);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return defValue;
  }

  /**
   * Works like asFloatDimension but rounds to a whole pixel size. A Number is truncated by
   * intValue. Strings are parsed with 0 as the default unit, and 0 equals
   * TypedValue.COMPLEX_UNIT_PX.
   */
  public static int asIntegerDimension(Object object, IAttributes context, DisplayMetrics metrics,
      int defValue) {
    if (object instanceof Dimension) {
      return ((Dimension) object).toPixelSize(metrics);
    }
    if (object instanceof Number) {
      return ((Number) object).intValue();
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asIntegerDimension(v, context, metrics, defValue);
      }
      try {
        Dimension dimension = Dimension.parseDimension((String) object, 0);
        return dimension.toPixelSize(metrics);
      } catch (NumberFormatException e) {
        GLog.w(TAG, object, e);
      }
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      return attrs.getDimensionPixelSize(0, defValue);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return defValue;
  }


  public static int asWidthHeight(Object object, IAttributes context, DisplayMetrics metrics,
      int defValue) {

    if (object instanceof Dimension) {
      // All branches use getScaleFactor, which falls back to 1.
      return ((Dimension) object).scale(getScaleFactor(context).floatValue()).toPixelSize(metrics);
    }
    if (object instanceof Number) {
      return (int) (((Number) object).intValue() * getScaleFactor(context).floatValue());
    }

    // Fetched once for the remaining branches; a recursive call on a context value reads the same
    // context and so gets the same factor.
    Number scalingFactor = getScaleFactor(context);
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asWidthHeight(v, context, metrics, defValue);
      }

      // Both keywords are matched case-sensitively and only after the context lookup, so a context
      // entry with the same name takes precedence.
      if (((String) object).equals("match_parent")) {
        return LayoutParams.MATCH_PARENT;
      }
      if (((String) object).equals("wrap_content")) {
        return LayoutParams.WRAP_CONTENT;
      }

      try {
        Dimension dimension =
            Dimension.parseDimension((String) object, 0).scale(scalingFactor.floatValue());
        return dimension.toPixelSize(metrics);
      } catch (NumberFormatException e) {
        GLog.w(TAG, object, e);
      }
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = ((TypedArray) object);
      // Scaling is applied after pixel conversion and then truncated; 33px with factor 1.5 gives
      // 49.
      return (int) (attrs.getDimensionPixelSize(0, defValue) * scalingFactor.floatValue());
    }
    return defValue;
  }

  /**
   * Only strings are resolved; any other input, including a non-string value found in context,
   * returns defValue. The key test uses the map's own ordering, so the TreeMaps here match without
   * regard to case. A missing key logs two warnings.
   */
  public static <T> T asMapped(Object target, IAttributes context, Map<String, T> map,
      T defValue) {
    if (target instanceof String && !((String) target).isEmpty()) {
      Object v = context.get((String) target);
      if (v != null) {
        return asMapped(v, context, map, defValue);
      }
      if (map.containsKey(target)) {
        return map.get(target);
      }
      GLog.w(TAG, target, "Map does not contain key");
    }

    GLog.w(TAG, target, "Unable to evaluate: returning "
        + (defValue != null ? defValue.toString() : "<null>"));
    return defValue;
  }

  /**
   * Combines "|"-separated names into a bit mask. With map {a:1, b:4}, "a | b" gives 5 and "a|c"
   * gives 1, because unknown names are skipped silently. A string with no known names returns 0.
   */
  public static int asIntegerUnion(Object target, IAttributes context, Map<String, Integer> map) {
    if (target instanceof Number) {
      return ((Number) target).intValue();
    }
    if (target instanceof String && !((String) target).isEmpty()) {
      Object v = context.get((String) target);
      if (v != null) {
        return asIntegerUnion(v, context, map);
      }
      // The trim removes outer spaces, and the regex absorbs spaces around each pipe, so " a | b "
      // splits into "a" and "b".
      String[] parts = ((String) target).trim().split("\\s*\\|\\s*");
      int result = 0;
      for (String part : parts) {
        if (map.containsKey(part)) {
          result |= map.get(part);
        }
      }
      return result;
    }
    if (target instanceof TypedArray) {
      TypedArray attrs = (TypedArray) target;
      return attrs.getInt(0, 0);
    }
    GLog.w(TAG, target, "Unable to evaluate");
    return 0;
  }

  /**
   * The map is consulted before parsing, so a key wins over its numeric reading, while a numeric
   * string such as "3" still works when it is not a key.
   */
  public static int asMappedInteger(Object target, IAttributes context, Map<String, Integer> map,
      int defValue) {
    if (target instanceof Number) {
      return ((Number) target).intValue();
    }
    if (target instanceof String && !((String) target).isEmpty()) {
      Object v = context.get((String) target);
      if (v != null) {
        return asMappedInteger(v, context, map, defValue);
      }
      if (map.containsKey(target)) {
        return map.get(target);
      }
      try {
        return Integer.parseInt((String) target);
      } catch (NumberFormatException e) {
        GLog.w(TAG, target, e);
      }
    }
    if (target instanceof TypedArray) {
      TypedArray attrs = (TypedArray) target;
      return attrs.getInt(0, defValue);
    }
    GLog.w(TAG, target, "Unable to evaluate");
    return defValue;
  }

  /**
   * An unresolved string is not parsed; it falls through to the warning and defValue. A
   * DrawableBuilder contributes its own id.
   */
  public static int asResourceId(Object object, IAttributes context, int defValue) {
    if (object instanceof Number) {
      return ((Number) object).intValue();
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asResourceId(v, context, defValue);
      }
    }
    if (object instanceof DrawableBuilder) {
      return ((DrawableBuilder) object).getId();
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = (TypedArray) object;
      return attrs.getResourceId(0, defValue);
    }
    GLog.w(TAG, object, "Unable to evaluate: returning " + defValue);
    return defValue;
  }

  /**
   * TypedArray is tested before String, and failure returns 0 because there is no default
   * parameter. An unresolved name is handed to Ids.optId together with the context.
   */
  public static int asViewReferenceId(Object object, IAttributes context, Ids ids) {
    if (object instanceof Number) {
      return ((Number) object).intValue();
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = (TypedArray) object;
      return attrs.getResourceId(0, 0);
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      Object v = context.get((String) object);
      if (v != null) {
        return asViewReferenceId(v, context, ids);
      }
      return ids.optId((String) object, context);
    }
    GLog.w(TAG, object, "Unable to evaluate");
    return 0;
  }

  /**
   * A string containing parentheses is split into an action (the text before the first '(') plus
   * the full string, and any other string becomes an ACTION_VIEW intent for the parsed Uri. A JSON
   * object must have both "action" and "uri". A JSON array becomes a composite of its converted
   * elements.
   */
  public static AndroidIntent asAndroidIntent(Object value, IAttributes context) {
    // Handle string
    if (value instanceof String && !((String) value).isEmpty()) {
      Object v = context.get((String) value);
      if (v != null) {
        return asAndroidIntent(v, context);
      }

      String str = (String) value;
      Matcher matcher = COMMAND_PATTERN.matcher(str);
      // find() allows the parentheses anywhere; "a(b)c" gives action "a", and the whole string
      // "a(b)c" is passed on.
      if (matcher.find()) {
        // Use prefix to specify action and then add arguments
        return new AndroidIntent(str.substring(0, matcher.start()), str);
      } else {
        // Use as is
        return new AndroidIntent(Intent.ACTION_VIEW, Uri.parse(str));
      }
    }

    // JSON
    if (value instanceof JSONObject) {
      JSONObject json = (JSONObject) value;
      try {
        String action = json.getString("action");
        String uri = json.getString("uri");
        return new AndroidIntent(action, Uri.parse(uri));
      } catch (JSONException e) {
        GLog.w(TAG, value, e);
      }
    }
    // JSON multi part
    if (value instanceof JSONArray) {
      try {
        JSONArray array = (JSONArray) value;
        int size = array.length();
        AndroidIntent[] intents = new AndroidIntent[size];
        for (int i = 0; i < size; i++) {
          // Elements may themselves be strings, objects or nested arrays. A single element that
          // converts to null makes the whole array return null.
          AndroidIntent intent = asAndroidIntent(array.get(i), context);
          if (intent != null) {
            intents[i] = intent;
          } else {
            GLog.w(TAG, value, "Unable to evaluate child index=" + i);
            return null;
          }
        }
        return new AndroidIntent(intents);
      } catch (JSONException e) {
        GLog.w(TAG, value, e);
      }
    }
    GLog.w(TAG, value, "Unable to evaluate");
    return null;
  }

  /**
   * A string sets only the shape type, through asMappedInteger, so numeric strings are accepted
   * too. A JSON object may also carry the optional keys color, radius, size, stroke and gradient;
   * each one present is applied to the builder.
   */
  public static ShapeBuilder asShape(Object object, IAttributes context, DisplayMetrics metrics) {
    if (object instanceof String && !((String) object).isEmpty()) {
      return new ShapeBuilder(asMappedInteger(object, context, sShapeTypeMap,
          GradientDrawable.RECTANGLE));
    }
    if (object instanceof JSONObject) {
      JSONObject json = (JSONObject) object;

      // A missing or non-string "shape" falls back to "rect", which maps to RECTANGLE.
      Object o = json.opt("shape");
      String shapeType;
      if (o instanceof String) {
        shapeType = (String) o;
      } else {
        shapeType = "rect";
      }
      ShapeBuilder builder = new ShapeBuilder(asMappedInteger(shapeType, context, sShapeTypeMap,
          GradientDrawable.RECTANGLE));

      o = json.opt("color");
      if (o != null) {
        builder.setColor(asColorStateList(o, context, Color.BLACK));
      }

      o = json.opt("radius");
      if (o != null) {
        // An array is passed to setRadii at whatever length it has. Each entry becomes a pixel
        // value, and unusable entries become 0.
        if (o instanceof JSONArray) {
          JSONArray radii = (JSONArray) o;
          float[] radius = new float[radii.length()];
          for (int i = 0; i < radius.length; i++) {
            radius[i] = asFloatDimension(radii.opt(i), context, metrics, 0);
          }
          builder.setRadii(radius);
        } else {
          float radius =
              asFloatDimension(o, context, metrics, 0);
          builder.setRadius(radius);
        }
      }

      o = json.opt("size");
      // Applied only when "size" is an object; a missing width or height reaches the converter as
      // null and becomes 0.
      if (o instanceof JSONObject) {
        JSONObject size = (JSONObject) o;
        builder.setSize(
            asIntegerDimension(size.opt("width"), context, metrics, 0),
            asIntegerDimension(size.opt("height"), context, metrics, 0));
      }

      o = json.opt("stroke");
      if (o instanceof JSONObject) {
        JSONObject stroke = (JSONObject) o;
        // Stroke defaults are width 1 pixel and color black. A missing dashGap or dashWidth
        // becomes 0.
        builder.setStroke(asIntegerDimension(stroke.opt("width"), context, metrics, 1),
            asColorStateList(stroke.opt("color"), context, Color.BLACK),
            asFloatDimension(stroke.opt("dashGap"), context, metrics, 0),
            asFloatDimension(stroke.opt("dashWidth"), context, metrics, 0));
      }

      o = json.opt("gradient");
      if (o instanceof JSONObject) {
        JSONObject gradient = (JSONObject) o;
        // The centerColor presence flag is passed separately because asColor's black default
        // cannot tell an absent key from an explicit black. Other defaults are angle 0, center
        // (0.5, 0.5), start black, end white, linear type and radius 1.
        builder.setGradient(asInteger(gradient.opt("angle"), context, 0),
            asFloat(gradient.opt("centerX"), context, 0.5f),
            asFloat(gradient.opt("centerY"), context, 0.5f),
            asColor(gradient.opt("startColor"), context, Color.BLACK),
            asColor(gradient.opt("centerColor"), context, Color.BLACK),
            gradient.has("centerColor"),
            asColor(gradient.opt("endColor"), context, Color.WHITE),
            asMappedInteger(gradient.opt("type"), context, sGradientTypeMap,
                GradientDrawable.LINEAR_GRADIENT),
            asFloatDimension(gradient.opt("gradientRadius"), context, metrics, 1));
      }

      return builder;
    }

    GLog.w(TAG, object, "Unable to evaluate");
    return null;
  }

  /**
   * Only strings are handled. Each OutlineType pattern is tried in declaration order and the first
   * full match wins. If the pattern has a group, group 1 is read as a pixel dimension; otherwise
   * the argument stays 0.
   */
  public static Outline asOutline(Object object, IAttributes context, DisplayMetrics metrics) {
    String value;
    if (object instanceof String && !((String) object).isEmpty()) {
      value = (String) object;
      Object v = context.get(value);
      if (v != null) {
        return asOutline(v, context, metrics);
      }
    } else {
      GLog.w(TAG, object, "Unable to evaluate");
      return null;
    }

    for (Outline.OutlineType type : Outline.OutlineType.values()) {
      Matcher m = type.pattern.matcher(value);

      if (!m.matches()) {
        continue;
      }

      float arg = 0;

      // groupCount reflects the pattern, not the match, so an optional group that did not take
      // part yields null. asFloatDimension then logs it and gives 0.
      if (m.groupCount() > 0) {
        arg = asFloatDimension(m.group(1), context, metrics, 0);
      }

      return new Outline(type, arg);
    }

    GLog.w(TAG, object, "Unable to evaluate");
    return null;
  }

  /**
   * Checks run in a fixed order: a Number as a resource id, a string via context, an existing
   * builder, a Drawable wrapped as-is, then a TypedArray resource id (0 when absent). A string
   * with no context entry returns null.
   */
  public static DrawableBuilder asDrawable(Object object, IAttributes context) {
    if (object instanceof Number) {
      return new DrawableBuilder(((Number) object).intValue());
    }
    if (object instanceof String && !((String) object).isEmpty()) {
      String name = (String) object;
      Object v = context.get(name);
      if (v != null) {
        return asDrawable(v, context);
      }
    }
    if (object instanceof DrawableBuilder) {
      return ((DrawableBuilder) object);
    }
    if (object instanceof Drawable) {
      return new DrawableBuilder((Drawable) object);
    }
    if (object instanceof TypedArray) {
      TypedArray attrs = (TypedArray) object;
      return new DrawableBuilder(attrs.getResourceId(0, 0));
    }

    GLog.w(TAG, object, "Unable to evaluate as drawable");
    return null;
  }

  /**
   * Scales only the alpha channel and keeps RGB. For 0xFF336699 with factor 0.5, 255*0.5=127.5
   * rounds to 128, giving 0x80336699. Factor 2 on alpha 0x80 gives 256, which is clamped to 255.
   */
  public static int adjustAlpha(int color, float factor) {
    int alpha = Math.round(Color.alpha(color) * factor);
    if (alpha < 0) {
      alpha = 0;
    } else if (alpha > 255) {
      alpha = 255;
    }
    // & binds tighter than |, so RGB is masked before the new alpha is ORed in. An alpha above 127
    // shifted by 24 sets the sign bit, which is how opaque ARGB ints are represented.
    return color & 0x00FFFFFF | (alpha << 24);
  }

  public static Number getScaleFactor(IAttributes context) {
    Number scalingFactor = 1.0f;
    if (context != null) {
      Object scaleFactorObject = context.get("@scalingFactor");

      if (scaleFactorObject instanceof Number) {
        scalingFactor = (Number) scaleFactorObject;
      }
    }

    return scalingFactor;
  }
}
