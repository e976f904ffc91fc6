/*
 * Lists cooking modes, each paired with a string that toString and getCookingMode return.
 * convertToEnum turns incoming strings back into modes; it logs anything it can't match and
 * returns UNKNOWN for it. The logger is static, so every lookup shares one tag.
 */
package com.amazon.multimodal.smarthome.commons.constants;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;

/**
 * Cooking modes as operatable by microwaves.
 *
 */
public enum CookingMode {
    OFF("OFF"),
    AIR_FRY("AIR_FRY"),
    BAKE("BAKE"),
    BLANCH("BLANCH"),
    BREW("BREW"),
    BROIL("BROIL"),
    CAN("CAN"),
    CONVECTION_BAKE("CONVECTION_BAKE"),
    CONVECTION_BROIL("CONVECTION_BROIL"),
    CONVECTION_ROAST("CONVECTION_ROAST"),
    CONVECTION_STEAM("CONVECTION_STEAM"),
    CURE("CURE"),
    DEFROST("DEFROST"),
    DEHYDRATE("DEHYDRATE"),
    FERMENT("FERMENT"),
    FRY("FRY"),
    GRILL("GRILL"),
    INCUBATE("INCUBATE"),
    MELT("MELT"),
    PRESET("PRESET"),
    PRESSURE("PRESSURE"),
    PROOF("PROOF"),
    REHEAT("REHEAT"),
    ROAST("ROAST"),
    SAUTE("SAUTE"),
    SEAR("SEAR"),
    SIMMER("SIMMER"),
    SLOW_COOK("SLOW_COOK"),
    SMOKE("SMOKE"),
    SOFTEN("SOFTEN"),
    SOUS_VIDE("SOUS_VIDE"),
    STEAM("STEAM"),
    STERILIZE("STERILIZE"),
    STEW("STEW"),
    STIR_FRY("STIR_FRY"),
    TIMECOOK("TIMECOOK"),
    TOAST("TOAST"),
    WARM("WARM"),
    UNKNOWN("UNKNOWN");

    private static final SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX,
                                                          CookingMode.class.getSimpleName());

    private String mCookingMode;

    CookingMode(String cookingMode) {
        mCookingMode = cookingMode;
    }

    public String getCookingMode() {
        return mCookingMode;
    }

    @Override
    public String toString() {
        return mCookingMode;
    }

    public static CookingMode convertToEnum(final String string) {
        final String methodName = "convertToEnum";
        final CookingMode type;

        try {
            // Matching is case-sensitive and, unlike ApplianceType.convertToEnum, nothing is
            // upper-cased first, so "bake" gives UNKNOWN. A null string makes valueOf throw
            // NullPointerException, which is not caught.
            type = CookingMode.valueOf(string);
        } catch (IllegalArgumentException e) {
            logger.loge(methodName, "Unknown microwave cooking mode: " + string);
            return UNKNOWN;
        }

        return type;
    }
}
