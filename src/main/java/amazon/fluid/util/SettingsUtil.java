/*
 * Reads a named setting from Android system properties through reflection on
 * android.os.SystemProperties, then from Java system properties if that gives nothing. A non-empty
 * value is converted with the caller's parser; otherwise the default is returned.
 */
package amazon.fluid.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SettingsUtil {
	private static final String TAG = SettingsUtil.class.getSimpleName();

	private SettingsUtil() {
	}

	public static <T> T get(String name, T defaultValue, IParser<T> parser) {
		// Only logs a warning; the lookup still runs for names of 32 characters or more.
		if (name.length() >= 32) {
			Log.w(TAG, "Attempting to read a property that can never be set <" + name + ">, 31 characters or less are required");
		}
		String setting = getSystemProperty(name);
		// The parser never sees an empty or null string.
		return !TextUtils.isEmpty(setting) ? parser.parse(setting) : defaultValue;
	}

	private static String getSystemProperty(String name) {
		try {
			Class systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			Object[] params = new Object[1];
            params[0] = name;
			// The Class object is passed as the receiver; this is ignored because get is static.
			String property = (String) get.invoke(systemProperties, params);
			if (!TextUtils.isEmpty(property)) {
				return property;
			}
		} catch (NoSuchMethodException | InvocationTargetException | ClassNotFoundException | IllegalAccessException e) {
			Log.e(TAG, "Couldn't fetch setting", e);
		}
		// Reached when the property is empty or reflection fails; it may return null, which get
		// treats as empty.
		return System.getProperty(name);
	}

	public interface IParser<T> {
		public T parse(String setting);
	}
}
