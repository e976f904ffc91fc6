package com.amazon.gloria.binding;

/** Returns the value mapped by 'name', or null if no mapping exists */
public interface IOptMap {
    /** Returns the value mapped by 'name', or null if no mapping exists */
    Object opt(String name);
}
