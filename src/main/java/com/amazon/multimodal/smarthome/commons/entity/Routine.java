/*
 * A user routine entity keyed by an automation id, with a status string, a description and an
 * array of type strings, all stored as given with no parsing. It takes its name from the base
 * class, and equals compares name, description, status and automation id.
 */
package com.amazon.multimodal.smarthome.commons.entity;

/**
 * Representation of Routine
 */

public class Routine extends BaseSmartHomeEntity {

    String mAutomationId;
    /**
     * Kept as a raw string, unlike FeaturedRoutine, so values outside ENABLED and DISABLED are
     * stored unchanged.
     */
    String mStatus;
    String mDescription;
    String mType[];

    /**
     * Automation ID or Routine ID
     */
    public String getAutomationId() {
        return mAutomationId;
    }

    public void setAutomationId(String automationId) {
        this.mAutomationId = automationId;
    }

    /**
     * Get the Routine Status ("DISABLED", "ENABLED")
     */
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    /**
     * Routine's Alias (name given by the user)
     */
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setType(String[] type) {
        // Stores the caller's array reference, so later changes to that array show through
        // getType.
        this.mType = type;
    }

    public String[] getType() {
        return mType;
    }

    @Override
    public String toString() {
        StringBuilder devicesAsStringBuilder = new StringBuilder();
        // The type array is left out of this summary.
        devicesAsStringBuilder.append("Name:").append(getName() ).
                append(" AutomationID:").
                append(getAutomationId()).
                append(" Status:").
                append(getStatus()).
                append(" Description:").
                append(getDescription());

        return devicesAsStringBuilder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Routine)) {
            return false;
        }
        // Each of the four fields must be non-null on this routine and equal on both; mType plays
        // no part, so routines differing only in type compare equal.
        return getName() != null && getName().equals(((Routine) obj).getName())
                && getDescription() != null && getDescription().equals(((Routine) obj).getDescription())
                && getStatus() != null && getStatus().equals(((Routine) obj).getStatus())
                && getAutomationId() != null && getAutomationId().equals(((Routine) obj).getAutomationId());
    }

    @Override
    public int hashCode() {
        int result = getName() != null ? getName().hashCode() : 0;
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        result = 31 * result + (getAutomationId() != null ? getAutomationId().hashCode() : 0);
        return result;
    }
}
