/*
 * A script engine handed in by the caller (ViewFactory.setScriptContext). It learns the classes
 * annotated with Script.Wrapper or Script.ProxyObject and named objects, and is closed by
 * ViewFactory.release.
 */
package com.amazon.gloria;

import java.io.Closeable;

public interface IScriptContext extends Closeable {
    /** Makes the wrapper or proxy class (see Script) known to scripts. */
    void registerWrapper(Class<?> wrapper);

    /** Makes the object reachable from scripts under the name. */
    void registerObject(String name, Object object);
}
