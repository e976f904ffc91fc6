/*
 * How Attributes.add reads a theme attribute into a value that expressions use.
 */
package com.amazon.gloria.resources;

public enum AttributeType {
    BOOLEAN,
    COLOR,
    DIMENSION,
    DRAWABLE,
    FLOAT,
    INTEGER,
    STRING
}
