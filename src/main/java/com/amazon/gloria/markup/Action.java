/*
 * Immutable name/value pair carried by an ActionSpan and passed to its click listener.
 */
package com.amazon.gloria.markup;

public class Action {
    public final String name;
    public final String value;

    public Action(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
}
