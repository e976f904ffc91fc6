/*
 * Picks which oven recipe to show and localizes cooking mode names. findSelectedRecipe matches
 * recipes against a cooking directive held in the same JSON object. getLocalizedCookingMode finds
 * the string resource for a mode by building its field name at run time.
 */
package com.amazon.multimodal.smarthome.gloria.directive.utils;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.oven.R;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OvenUtils {

    private static OvenUtils mInstance;
    private static final SHLogger logger = new SHLogger(
        "Oven ",
        OvenUtils.class.getSimpleName());

    //Recipes is the json array of recipes
    private static final String RECIPES_JSON_LABEL = "recipes";
    private static final String COOKING_DIRECTIVE_JSON_LABEL = "cookingDirective";
    private static final String PAYLOAD_JSON_LABEL = "payload";
    private static final String COOKING_MODE_JSON_LABEL = "cookingMode";

    public static OvenUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OvenUtils();
        }
        return mInstance;
    }

    private OvenUtils() {
    }

    /**
     * Expects a "recipes" array and a "cookingDirective" object, with each recipe and the
     * directive holding payload.cookingMode. A missing key or wrong type throws JSONException to
     * the caller.
     */
    public JSONObject findSelectedRecipe (JSONObject jsonObject)
            throws JSONException {
        final String methodName = "findSelectedRecipe";

        logger.methodEntry(methodName);
        JSONArray recipes = jsonObject.getJSONArray(RECIPES_JSON_LABEL);

        logger.logi( methodName, "Number of recipes " + recipes.length());

        JSONObject cookingDirective = jsonObject.getJSONObject(COOKING_DIRECTIVE_JSON_LABEL);

        // The first exact, case-sensitive match wins. With recipes in ROAST then BAKE mode and a
        // BAKE directive, the second recipe is returned.
        for (int x = 0; x < recipes.length(); x++) {
            logger.logi( methodName, "Recipe number " + x + " is " + recipes.getJSONObject(x).toString());

            // recipes is a JSON array of JSON objects find the recipe with the correct cooking mode.
            // do this by finding the cooking mode sub object and comparing it with the cooking mode
            // on the cookDirective. If it matches then that's the recipe to display otherwise keep looking.
            if (recipes.getJSONObject(x).getJSONObject(PAYLOAD_JSON_LABEL).getString(COOKING_MODE_JSON_LABEL)
                    .equals(cookingDirective.getJSONObject(PAYLOAD_JSON_LABEL).getString(COOKING_MODE_JSON_LABEL))) {
                return recipes.getJSONObject(x);
            }
        }

        // could not find recipe so just use the first one and report it in the log.
        logger.logi( methodName, "Could not find a recipe with a cooking mode that matches what is in " +
                "the cookDirective json " + cookingDirective.getJSONObject(PAYLOAD_JSON_LABEL).getString(COOKING_MODE_JSON_LABEL)
                + " Using the first recipe");
        // Index 0 is read as the fallback, so the array needs at least one recipe. An empty array
        // throws JSONException here.
        return recipes.getJSONObject(0);
    }

    public String getLocalizedCookingMode(Context context, String cookingMode) {
        final String methodName = "getLocalizedCookingMode";

        String localizedCookingMode = null;

        try {
            // The field name is "CookingMode_" followed by the mode, so "BAKE" looks up
            // R.string.CookingMode_BAKE. The mode must match the field's case exactly.
            Field field = R.string.class.getDeclaredField("CookingMode_" + cookingMode);
            int id = field.getInt(field);

            localizedCookingMode = context.getString(id);
        } catch (Exception e) {
            logger.loge(methodName, "Error while getting localized cooking mode string " + e.toString());
            localizedCookingMode = context.getString(R.string.CookingMode_UNKNOWN);
        }

        return localizedCookingMode;
    }
}
