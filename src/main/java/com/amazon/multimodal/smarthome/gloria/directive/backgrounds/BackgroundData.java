/*
 * Static table of background sources, each constant pairing a Background.Type with a name string
 * resource and an image resource. How the image id is read depends on the type: DEFAULT and
 * THERMOSTAT entries point at a single URL string, while GROUP and GROUP_GENERIC entries point at
 * a string array of URLs. EntityBackgroundMap walks values() in declaration order, so the order of
 * the constants decides which group name is tried first.
 */
package com.amazon.multimodal.smarthome.gloria.directive.backgrounds;

import com.amazon.multimodal.smarthome.gloria.directive.handler.R;

public enum BackgroundData {
    // Default and thermostat
    DEFAULT(Background.Type.DEFAULT, -1, R.string.default_image_url),
    /**
     * Like DEFAULT, these use -1 to mark that there is no name resource; only GROUP entries ever
     * have their name read.
     */
    HEATING(Background.Type.THERMOSTAT, -1, R.string.heating_image_url),
    COOLING(Background.Type.THERMOSTAT, -1, R.string.cooling_image_url),

    // Groups
    BACKYARD (Background.Type.GROUP, R.string.backyard, R.array.backyard_image_urls),
    /**
     * For each GROUP entry, the resolved name is matched as a case-insensitive substring of a
     * group's name. Its URL array must hold exactly four URLs, because index i picks tint i and
     * assignment takes indexes modulo four.
     */
    BASEMENT (Background.Type.GROUP, R.string.basement, R.array.basement_image_urls),
    BATHROOM (Background.Type.GROUP, R.string.bathroom, R.array.bathroom_image_urls),
    MASTER_BEDROOM (Background.Type.GROUP, R.string.master_bedroom, R.array.master_bedroom_image_urls),
    DEN (Background.Type.GROUP, R.string.den, R.array.den_image_urls),
    DINING_ROOM (Background.Type.GROUP, R.string.dining_room, R.array.dining_room_image_urls),
    DOWNSTAIRS (Background.Type.GROUP, R.string.downstairs, R.array.downstairs_image_urls),
    FAMILY_ROOM (Background.Type.GROUP, R.string.family_room, R.array.family_room_image_urls),
    GARAGE (Background.Type.GROUP, R.string.garage, R.array.garage_image_urls),
    HALLWAY (Background.Type.GROUP, R.string.hallway, R.array.hallway_image_urls),
    KITCHEN (Background.Type.GROUP, R.string.kitchen, R.array.kitchen_image_urls),
    LIVING_ROOM (Background.Type.GROUP, R.string.living_room, R.array.living_room_image_urls),
    LOUNGE (Background.Type.GROUP, R.string.lounge, R.array.lounge_image_urls),
    PATIO (Background.Type.GROUP, R.string.patio, R.array.patio_image_urls),
    UPSTAIRS (Background.Type.GROUP, R.string.upstairs, R.array.upstairs_image_urls),

    // Groups generic
    GENERIC_1 (Background.Type.GROUP_GENERIC, -1, R.array.generic_1_image_urls),
    /**
     * GENERIC_1 and GENERIC_2 serve groups whose names match no GROUP entry and are handed out in
     * turn, so adding a constant widens that rotation.
     */
    GENERIC_2 (Background.Type.GROUP_GENERIC, -1, R.array.generic_2_image_urls),
    ;

    private int mNameResId;
    private int mImageResId;
    private Background.Type mBackgroundType;

    BackgroundData(Background.Type backgroundType, int nameResId, int imageResId) {
        this.mNameResId = nameResId;
        this.mImageResId = imageResId;
        this.mBackgroundType = backgroundType;
    }

    public int getNameResId() {
        return mNameResId;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public Background.Type getBackgroundType() {
        return mBackgroundType;
    }
}
