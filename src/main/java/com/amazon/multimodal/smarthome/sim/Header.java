/*
 * Identifies a message by a non-empty namespace and name. Instances never change after
 * construction, and they compare and hash by both fields, so two headers built from the same
 * strings are interchangeable, for example as map keys.
 */
package com.amazon.multimodal.smarthome.sim;

public class Header {
    private final String mNamespace;
    private final String mName;


    public Header(String namespace, String name) {
        // Null or empty on either argument throws IllegalArgumentException with no message.
        if(namespace == null || namespace.isEmpty() || name == null || name.isEmpty()) {
            throw new IllegalArgumentException();
        }
        mNamespace = namespace;
        mName = name;
    }

    public String getNamespace() { return mNamespace; }
    public String getName() { return mName; }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mNamespace == null) ? 0 : mNamespace.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Header)) {
            return false;
        }
        Header other = (Header) obj;
        return compare(mName, other.mName) && compare(mNamespace, other.mNamespace);
    }

    /**
     * Null-safe string equality: two nulls match, and a null never matches a non-null.
     */
    public static boolean compare(String str1, String str2) {
        return (str1 == null ? str2 == null : str1.equals(str2));
    }
}
