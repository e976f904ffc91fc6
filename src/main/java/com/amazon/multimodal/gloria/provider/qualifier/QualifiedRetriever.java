/*
 * Produces a value of type T from a string key.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

/**
 * Retrieve data from an opaque source.
 *
 * @see QualifierSystem
 */
public interface QualifiedRetriever<T> {
    T retrieve(String datapoint);
}
