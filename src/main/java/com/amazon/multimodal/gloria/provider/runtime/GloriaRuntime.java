/*
 * Immutable holder for the gloria version string, created through its nested Builder. The builder
 * starts from the default sentinel version and accepts only non-blank overrides, so a built
 * runtime never has a null or blank version.
 */
package com.amazon.multimodal.gloria.provider.runtime;

import org.apache.commons.lang3.StringUtils;

public class GloriaRuntime {
    /**
     * gloria runtime version
     */
    private String mGloriaVersion;

    private GloriaRuntime(Builder builder) {
        this.mGloriaVersion = builder.mGloriaVersion;
    }

    /**
     * Get gloria version
     *
     * @return gloria version
     */
    public String getGloriaVersion() {
        return mGloriaVersion;
    }

    /**
     * Builder for GloriaRuntime
     */
    public static class Builder {
        /**
         * gloria runtime version
         */
        private String mGloriaVersion = GloriaRuntimeConstants.GLORIA_RUNTIME_GLORIA_VERSION_DEFAULT;

        /**
         * Set the gloria version for this builder
         *
         * @param gloriaVersion name of the gloria version, cannot be null or empty
         */
        public Builder withGloriaVersion(String gloriaVersion){
            // StringUtils.isNotBlank rejects null, empty and whitespace-only strings with an
            // IllegalArgumentException, and the builder keeps its previous value.
            if(StringUtils.isNotBlank(gloriaVersion)) {
                this.mGloriaVersion = gloriaVersion;
            } else {
                throw new IllegalArgumentException("gloria Version must not be null or Empty");
            }

            return this;
        }

        /**
         * Build the GloriaRuntime
         */
        public GloriaRuntime build(){
            // The version is copied out of the builder, so later builder changes do not touch the
            // built runtime.
            return new GloriaRuntime(this);
        }
    }
}
