package com.amazon.gloria.binding;

/** Base interface for all attributes used by Node objects (i.e. element properties or global variables) */
public interface IAttributes {
    /**
     * Returns the object of the given name, or null if not found.
     * @param name for this attribute
     * @return the object associated with this attribute, or null if undefined
     */
    Object get(String name);

    /**
     * Returns the result of the function defined by the given name, or null if not found.
     * @param name name of the function, or a string expression that evaluates to a function name
     * @param args body containing zero or more attributes
     * @return the evaluated function whose value is associated with the name, or null if undefined
     */
    Object call(String name, Object[] args);
}
