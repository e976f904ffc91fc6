/*
 * Base for converters that turn an object of type T into Qualifiers; the constructor rejects a
 * null table, so subclasses may rely on mQualifierTable.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

/**
 * QualifierConverter extracts qualifiers from an object of type T.
 */
public abstract class QualifierConverter<T> {
    protected QualifierTable mQualifierTable;

    QualifierConverter(QualifierTable qualifierTable) {
        if (qualifierTable == null) {
            throw new IllegalArgumentException("QualifierTable cannot be null");
        }
        mQualifierTable = qualifierTable;
    }

    public abstract Qualifiers getQualifiersFor(T object);
}
