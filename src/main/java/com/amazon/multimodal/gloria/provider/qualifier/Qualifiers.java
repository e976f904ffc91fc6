/*
 * Collects qualifier values for one QualifierTable, at most one per definition, and tracks whether
 * they were added in strictly rising priority. set resolves a string through the table and reports
 * how the insertion went. toOrderedList returns the values sorted by definition priority for
 * walking a QualifierSystem tree. hasProperty tests whether the collected values satisfy a given
 * qualifier string. The ascending flag only goes from true to false, so after one out-of-order
 * insertion every later new insertion reports NEW.
 */
package com.amazon.multimodal.gloria.provider.qualifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Qualifiers represent a set of {@link QualifierValue} gathered, and constructed
 * from a {@link QualifierTable}.
 * <p>
 * This object is not a sorted set. Instead, as QualifierValues are added,
 * they are checked to be ascending in their {@link QualifierDefinition} priority rank.
 * <p>
 * Adding out of order is reported through the returned {@link SetStatus}.
 */
public class Qualifiers {

    private static final Logger LOGGER = Logger.getLogger(Qualifiers.class.getSimpleName());
    private final Map<QualifierDefinition, QualifierValue<?>> mSetDefinitions;
    private final QualifierTable mQualifierTable;

    /**
     * Cleared on the first replacement or out-of-order insertion and never set again.
     */
    private boolean mIsAscending;
    /**
     * Priority of the most recently processed definition. It starts at -1, so any first
     * definition, whose priority is at least 0, counts as ascending.
     */
    private int mLastPriority;

    public enum SetStatus {
        NEW,  // added to the set
        NEW_ASCENDING, // added to the set AND still an ascending set
        REPLACED, // replaced an existing entry
        INVALID // not part of valid qualifiers
    }

    public Qualifiers(QualifierTable qualifierTable) {
        mQualifierTable = qualifierTable;
        mSetDefinitions = new HashMap<>(qualifierTable.size());
        mIsAscending = true;
        mLastPriority = -1;
    }

    /**
     * Use the QualifierTable to create and add QualifierValue(s) corresponding to the given string.
     *
     * @param qualifierAsString the qualifier string representing either a single QualifierValue
     *                          or multiple
     * @return the status of the qualifier set, identifying whether or not elements were replaced, or
     * if the list inserted was under less priority than the last one. Once the set goes
     * out of order, it is no longer reported as ascending.
     * @see QualifierDefinition
     */
    public SetStatus set(String qualifierAsString) {
        Map<QualifierDefinition, QualifierValue<?>> constructedValues =
                mQualifierTable.constructQualifierValuesFor(qualifierAsString);

        SetStatus setStatus = null;

        // An unrecognized string leaves the set untouched.
        if (constructedValues == null) {
            LOGGER.log(Level.WARNING, String.format("Unidentified qualifier: %s", qualifierAsString));
            setStatus = SetStatus.INVALID;
            return setStatus;
        }

        // Every constructed value is stored, even once the status is decided. The status comes
        // from the first definition processed unless a later one replaces an existing entry.
        for (QualifierDefinition currentDefinition : constructedValues.keySet()) {
            QualifierValue<?> oldValue = mSetDefinitions.put(currentDefinition, constructedValues.get(currentDefinition));
            int currentPriority = currentDefinition.getPriority();

            // if we encounter a replace, we will return this status only
            // but all the values aside, will BE inserted
            // so continue to process all the QualifierValues inside
            if (SetStatus.REPLACED == setStatus) {
                // After a replacement the remaining values are still stored, but mLastPriority is
                // no longer updated.
                continue;
            }

            if (null != oldValue) {
                setStatus = SetStatus.REPLACED;
                mIsAscending = false;
            } else if (setStatus == null) {
                // Example: on an empty set, a value at priority 0 gives NEW_ASCENDING, and then
                // one at priority 2 does too. Adding priority 1 next gives NEW, since 2 is not
                // below 1, and clears mIsAscending.
                if (mIsAscending && mLastPriority < currentPriority) {
                    setStatus = SetStatus.NEW_ASCENDING;
                } else {
                    setStatus = SetStatus.NEW;
                    mIsAscending = false;
                }
            }

            mLastPriority = currentPriority;
        }

        return setStatus;
    }

    /**
     * Return a list of qualifiers set in this Qualifiers object. The list is in priority order
     * of their respective QualifierDefinition.
     *
     * @return the set qualifier values
     */
    public List<QualifierValue<?>> toOrderedList() {
        List<QualifierValue<?>> orderedList = new ArrayList<>(mSetDefinitions.size());

        List<QualifierDefinition> orderedDefinitions = new ArrayList<>(mSetDefinitions.keySet());
        // Sorting the definitions puts values in priority order no matter what order set was
        // called in.
        Collections.sort(orderedDefinitions);

        for (QualifierDefinition qualifierDefinition : orderedDefinitions) {
            QualifierValue currentValue = mSetDefinitions.get(qualifierDefinition);
            if (currentValue != null) {
                orderedList.add(currentValue);
            }
        }
        return orderedList;
    }

    /**
     * Given a dash-delimited list of qualifier-values, return whether
     * or not the present qualifiers fits within the bounds of it.
     *
     * @param qualifierAsString the qualifiers to compare as a dash-delimited list
     *                          of string values (i.e. rm-one-two-three-four-five)
     * @return whether or not this list of qualifiers is under bounds of the given qualifiers.
     */
    public boolean hasProperty(String qualifierAsString) {
        Map<QualifierDefinition, QualifierValue<?>> constructedValues =
                mQualifierTable.constructQualifierValuesFor(qualifierAsString);

        if (constructedValues == null) {
            return false;
        }

        // We need to keep track of the ascending QualifierDefinition order to ensure we compare
        // with the largest definition first.
        List<QualifierDefinition> orderedDefinitions = new ArrayList<>(constructedValues.keySet());
        // Definitions are visited from lowest to highest priority, so the first differing value
        // decides the outcome.
        Collections.sort(orderedDefinitions);

        for (QualifierDefinition currentDefinition : orderedDefinitions) {
            QualifierValue<?> setValue = mSetDefinitions.get(currentDefinition);
            QualifierValue<?> otherValue = constructedValues.get(currentDefinition);

            // If the given value has empty qualifiers in comparison to this system, then
            // the set qualifiers belong to it
            if (otherValue == null && setValue == null) {
                continue;
            }
            // property(def<>) cannot contain a qualifier that's not already in this system
            if (setValue == null) {
                // A definition present in the given string but not set here fails the test.
                return false;
            }
            // Since we know that the qualifier is in the system, we must simply compare values only
            if (otherValue == null) {
                // A definition set here whose given value is null ends the check as a match.
                return true;
            }

            switch (currentDefinition.getType()) {
                case EQUAL:
                    // EQUAL definitions must match exactly, both value and definition; a match
                    // moves on to the next definition.
                    if (!setValue.equals(otherValue)) {
                        return false;
                    }
                    break;
                case GREATER_THAN:
                case GREATER_THAN_OR_EQUAL_TO:
                case LESS_THAN:
                case LESS_THAN_OR_EQUAL_TO:
                default:
                    // Every other type uses the same ordering: a lower value here fails, a higher
                    // one succeeds at once, and a tie moves on. Example: set values 2 then 5
                    // against given 2 then 3 tie on the first and succeed on the second.
                    int comparison = ((QualifierValue) setValue).compareTo(otherValue);
                    if (comparison < 0) {
                        return false;
                    } else if (comparison > 0) {
                        return true;
                    }
            }
        }
        // Reached when every definition tied or matched as EQUAL.
        return true;
    }
}
