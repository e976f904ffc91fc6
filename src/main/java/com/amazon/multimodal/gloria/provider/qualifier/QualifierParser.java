/*
 * Turns a dash-separated qualifier string into a Qualifiers object. Every piece must be known to
 * the table and must come in strictly rising priority. DeviceQualifiers uses it to parse the
 * string stored for each device.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

/**
 * QualifierParser extracts qualifiers from a dash-separated string.
 */
public class QualifierParser extends QualifierConverter<String> {

    public QualifierParser(QualifierTable qualifierTable) {
        super(qualifierTable);
    }

    /**
     * @param qualifierString a dash-delimited string of qualifier-values (i.e. 1.0.0-de).
     *                        Qualifier values must be in order.
     * @return a sorted {@link Qualifiers} filled with the retrieved qualifiers.
     * @throws IllegalArgumentException the qualifierString is incorrectly formatted, or
     *                                  is not found in the {@link QualifierTable}.
     */
    @Override
    public Qualifiers getQualifiersFor(String qualifierString) {
        Qualifiers qualifiers = new Qualifiers(mQualifierTable);

        // Null or empty input gives an empty Qualifiers rather than an error.
        if (qualifierString == null || qualifierString.equals("")) {
            return qualifiers;
        }

        // Each piece goes through Qualifiers.set and only NEW_ASCENDING passes. For pieces a and b
        // whose definitions have priorities 0 and 2, "a-b" passes. "b-a" fails at a with NEW,
        // because 0 is not above the last priority 2.
        for (String qualifierValueAsString : qualifierString.split("-")) {
            switch (qualifiers.set(qualifierValueAsString)) {
                case INVALID:
                    // Any failure throws at once, and the partly filled Qualifiers is discarded.
                    throw new IllegalArgumentException(String.format("QualifierValue %s not found in QualifierTable version %s.",
                                                                     qualifierValueAsString, mQualifierTable.getVersion()));
                case REPLACED:
                    throw new IllegalArgumentException(String.format("Duplicate QualifierValue %s in %s.",
                                                                     qualifierValueAsString, qualifierString));
                case NEW:
                    throw new IllegalArgumentException(String.format("QualifierValue %s in %s is out of order in QualifierTable version %s.",
                                                                     qualifierValueAsString, qualifierString, mQualifierTable.getVersion()));
                case NEW_ASCENDING:
                    break;
                default:
                    break;
            }
        }

        return qualifiers;
    }
}
