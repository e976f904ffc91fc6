/*
 * Minimal read-only array view with lookup by index and a length.
 */
package com.amazon.gloria.binding;

public interface IOptArray {
    /** Returns the element at index 'index' in this array, or null if it doesn't exist. */
    Object get(int index);
    /** Returns the number of elements in this array. */
    int length();
}
