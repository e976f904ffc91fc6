/*
 * Holds one alias of a device: its friendly name, an enabled flag and an id, with getters and
 * setters, a debug toString, and an equals that compares all three fields.
 */
package com.amazon.multimodal.smarthome.commons.entity;

import java.util.Objects;

public class Alias {
    // Represents the device's alias
  String mFriendlyName;
  // To represent if alias is enabled or disabled
  boolean mEnabled;

  String mId;

  /**
     * Returns the alias set for the device

     */

  public String getFriendlyName() {
      return mFriendlyName;
  }

    /**
     * Sets the friendly name using the friendly name string

     */
    public void setFriendlyName(String mFriendlyName) {
        this.mFriendlyName = mFriendlyName;
    }

    /**
     * Returns true or false based on whether the alias is enabled for the device

     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Sets the enabled value for the device alias

     */
    public void setEnabled(boolean mEnabled) {
        this.mEnabled = mEnabled;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    @Override
  public String toString() {
    return "Alias{" +
        "mFriendlyName='" + mFriendlyName + '\'' +
        ", mEnabled=" + mEnabled +
        ", mId='" + mId + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object obj) {
    // Equal only when this alias has a non-null friendly name and id that both match the other
    // alias's, and the enabled flags are the same; an alias whose name or id is null equals
    // nothing.
    return mFriendlyName != null && mFriendlyName.equals(((Alias) obj).getFriendlyName())
            && isEnabled() == ((Alias) obj).isEnabled()
            && getId() != null && getId().equals(((Alias)obj).getId());
  }

  @Override
  public int hashCode() {
    return Objects.hash(mFriendlyName, mEnabled, mId);
  }
}
