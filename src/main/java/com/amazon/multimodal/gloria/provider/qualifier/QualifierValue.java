/*
 * Pairs a comparable value with the definition it belongs to. Qualifiers stores these keyed by
 * definition, and hasProperty compares them with equals for EQUAL definitions and with compareTo
 * otherwise.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

/**
 * A QualifierValue represents a comparable value associated with a {@link QualifierDefinition}.
 * This object is expected to be compared to another QualifierValue of the same type only.
 *
 * @param <T> type of value stored. Must be Comparable so this object may be sorted.
 */
public class QualifierValue<T extends Comparable<T>> implements Comparable<QualifierValue<T>> {

    private QualifierDefinition mDefinition;
    private T mValue;

    public QualifierValue(T value, QualifierDefinition definition) {
        mValue = value;
        mDefinition = definition;
    }

    public T getValue() {
        return mValue;
    }

    public QualifierDefinition getDefinition() {
        return mDefinition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QualifierValue<?> qualifierValue = (QualifierValue<?>) o;
        return mValue.equals(qualifierValue.mValue)
                && mDefinition.equals(qualifierValue.mDefinition);
    }

    @Override
    public int hashCode() {
        int result = mValue.hashCode();
        result = 31 * result + mDefinition.hashCode();
        return result;
    }

    /**
     * Orders by value alone and ignores the definition, while equals also requires equal
     * definitions. Two values of different definitions can therefore compare as 0 yet be unequal;
     * callers compare only values stored under the same definition.
     */
    @Override
    public int compareTo(QualifierValue<T> o) {
        return this.mValue.compareTo(o.mValue);
    }
}
