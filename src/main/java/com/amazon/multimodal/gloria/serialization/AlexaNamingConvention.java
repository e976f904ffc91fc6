/*
 * Translates between Java field names and JSON parameter names in both directions.
 * toParameterFormat strips a leading "m" marker or a trailing underscore, and fromParameterFormat
 * puts the "m" prefix back. The class keeps no state, so one instance can serve any number of
 * conversions.
 */
package com.amazon.multimodal.gloria.serialization;

import java.io.Serializable;

public class AlexaNamingConvention implements Serializable {

    /**
     * Constructor.
     */
    public AlexaNamingConvention() { }

    /**
     * Converts from field name in POJO to Alexa parameter naming situation.
     * fields can be in the form of: <code>mNameInField</code>, or <code>nameInField_</code>
     * Alexa parameter format is <code>nameInParameter</code>; a trailing underscore gives
     * <code>NameInField</code>
     * @param pojoValue the name of the field
     * @return the parameter name for serialization
     */
    public String toParameterFormat(final String pojoValue) {
        String parameterValue = pojoValue;
        // Names shorter than two characters, including the empty string, are returned unchanged.
        if (pojoValue.length() >= 2) {
            // The trailing-underscore form is checked before the m prefix, so "mName_" becomes
            // "MName".
            if (pojoValue.charAt(pojoValue.length() - 1) == '_') {
                final char[] chars = pojoValue.substring(0, pojoValue.length() - 1).toCharArray();
                chars[0] = Character.toUpperCase(chars[0]);
                parameterValue = new String(chars);
            } else if (pojoValue.charAt(0) == 'm'
                    && Character.isUpperCase(pojoValue.charAt(1))) {

                final String parameterCandidate = pojoValue.substring(1);
                // When the letter after the first one is also upper case, the name is kept as is
                // so acronyms survive: "mURL" gives "URL", while "mNameInField" gives
                // "nameInField" in the branch below.
                if (parameterCandidate.length() >= 2 && Character.isUpperCase(parameterCandidate.charAt(1))) {
                    parameterValue = parameterCandidate;
                } else {
                    final char[] chars = parameterCandidate.toCharArray();
                    chars[0] = Character.toLowerCase(chars[0]);
                    parameterValue = new String(chars);
                }
            }
        }

        return parameterValue;
    }

    /**
     * Converts from Alexa parameter name to POJO field naming situation.
     * fields are in the form of: <code>mNameInField</code>
     * @param pojoValue the name of the parameter
     * @return the field name for serialization
     */
    public String fromParameterFormat(final String pojoValue) {
        final char[] chars = pojoValue.toCharArray();
        // Requires a non-empty name; for example "name" becomes "mName". A name produced from the
        // underscore form maps to an m field, so "NameInField" gives "mNameInField".
        chars[0] = Character.toUpperCase(chars[0]);
        return "m" + new String(chars);
    }
}
