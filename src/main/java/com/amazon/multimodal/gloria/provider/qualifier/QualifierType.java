/*
 * Comparison kinds for qualifier definitions, each tied to the token used in the table's JSON type
 * field. A static map from token to constant lets QualifierTable look types up; for example, ">="
 * gives GREATER_THAN_OR_EQUAL_TO.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

import java.util.HashMap;
import java.util.Map;

/**
 * QualifierType represents the type of comparison that can occur between QualifierValue objects.
 * For example, a QualifierValue can be compared to another based on the fact that its version number
 * is less than another.
 */
public enum QualifierType {

    EQUAL("="),
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUAL_TO(">="),
    LESS_THAN("<"),
    LESS_THAN_OR_EQUAL_TO("<="),
    COMPOSITE("composite");

    private final String mToken;

    QualifierType(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    private static final Map<String, QualifierType> mInternalRegistry = new HashMap<String, QualifierType>();

    static {
        QualifierType[] types = values();
        for (QualifierType t : types) {
            mInternalRegistry.put(t.getToken(), t);
        }
    }

    /**
     * Returns null for an unknown token, and QualifierTable turns that into an
     * IllegalArgumentException.
     */
    public static QualifierType fromToken(String token) {
        return mInternalRegistry.get(token);
    }
}
