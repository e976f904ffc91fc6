/*
 * Describes one base qualifier slot: a name ("parent - child" for composite children), a
 * comparison type, and a priority. QualifierTable assigns the priority from a running counter, so
 * priorities in one table are unique and start at 0.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

/**
 * A QualifierDefinition is comparable to the broadest sense a classification can be for a value.
 * Qualifiers have a type of comparison, a name, and an order in which to be
 * compared to another QualifierDefinition.
 */
public class QualifierDefinition implements Comparable<QualifierDefinition> {

    private QualifierType mType;
    private String mName;
    private int mPriority;

    public QualifierDefinition(String name, QualifierType type, int rank) {
        mName = name;
        mType = type;
        mPriority = rank;
    }

    public QualifierType getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public int getPriority() {
        return mPriority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        QualifierDefinition that = (QualifierDefinition) o;
        // Equality uses all three fields and hashCode mixes the same fields, which keeps
        // definitions usable as HashMap keys in Qualifiers and QualifierTable results.
        return mPriority == that.mPriority
                && mName.equals(that.mName)
                && mType == that.mType;
    }

    @Override
    public int hashCode() {
        int result = mName.hashCode();
        result = 31 * result + mType.hashCode();
        result = 31 * result + mPriority;
        return result;
    }

    /**
     * Ordering by priority alone agrees with equals only while priorities are unique, which holds
     * for definitions taken from one QualifierTable.
     */
    @Override
    public int compareTo(QualifierDefinition o) {
        // since definition given of type QualifierDefinition must be compared
        // to an other object of type QualifierDefinition,
        // it is enough to compare the priority 'rank' that the definitions have

        return Integer.compare(mPriority, o.mPriority);
    }
}
