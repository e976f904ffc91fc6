/*
 * Relays a scanned food barcode to a cook-confirmation flow. When resumed, it reads the barcode
 * and entity id extras from its launching intent and pads a 12-digit barcode to 13 digits. It then
 * wraps both in a JSON payload that names a confirmation template and an oven entity, and starts
 * whatever activity handles the smart-home intent action. The activity shows nothing itself and
 * finishes as soon as it is paused, so each launch sends one payload.
 */
package com.amazon.multimodal.smarthome.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class CookByBarcodeActivity extends Activity {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeOven",
            CookByBarcodeActivity.class.getSimpleName());
    private String mBarcode;
    private String mEntityId;

    private static final String COMMAND_BARCODE = "Barcode";
    private static final String COMMAND_ENTITY_ID = "EntityId";
    private static final String OVEN_ENTITY_TYPE = "oven";
    private static final String INTENT_ACTION = "com.amazon.gloria.smarthome.SMARTHOME_INTENT";
    private static final String CONFIRMATION_TEMPLATE = "smarthome_scan_to_cook_confirmation_template.json";
    /**
     * Only barcodes of exactly this length are padded: "123456789012" becomes "0123456789012",
     * while a 13-digit code passes through unchanged.
     */
    private static final int UPC_BARCODE_LENGTH = 12;

    private static final String TAG_LIST_TOKEN = "listToken";
    private static final String TAG_LIST_ITEM = "listItem";
    private static final String TAG_ENTITY_ID = "entityId";
    private static final String TAG_ENTITY_TYPE = "entityType";
    private static final String TAG_FOOD_BARCODE = "foodBarcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final String methodName = "onCreate";
        logger.methodEntry(methodName);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        final String methodName = "CBBAonResume";
        logger.methodEntry(methodName);
        super.onResume();

        // Resulting payload shape: {"listToken": template file, "listItem": {"entityId": id,
        // "entityType": "oven"}, "foodBarcode": padded code}.
        JSONObject payloadObject = new JSONObject();
        JSONObject listItem = new JSONObject();

        mBarcode = getIntent().getStringExtra(COMMAND_BARCODE);
        logger.logi(methodName, "Barcode is " + mBarcode);
        mEntityId = getIntent().getStringExtra(COMMAND_ENTITY_ID);
        logger.logi(methodName, "EntityId is " + mEntityId);

        if (mBarcode.length() == UPC_BARCODE_LENGTH) {
            //a UPC-A is only 12 digits so add a 0 when passing in
            mBarcode = "0" + mBarcode;
            logger.logi(methodName, "barcode was too short adding a zero. " + mBarcode);
        }

        // A JSONException is only logged, so the intent below is still sent with whatever keys
        // were added before the failure.
        try {
            payloadObject.put(TAG_LIST_TOKEN, CONFIRMATION_TEMPLATE);
            listItem.put(TAG_ENTITY_ID, mEntityId);
            listItem.put(TAG_ENTITY_TYPE, OVEN_ENTITY_TYPE);
            payloadObject.put(TAG_LIST_ITEM, listItem);
            payloadObject.put(TAG_FOOD_BARCODE, mBarcode);
        } catch (JSONException e) {
            logger.loge(methodName, "Failed to create JSON payload " + e);
        }

        logger.logi(methodName, "creating intent with action " + INTENT_ACTION + " and payload " + payloadObject
                .toString());
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra("payload", payloadObject.toString());
        // The new-task flag lets the target activity start from a task of its own rather than
        // stacking on this one, which finishes on pause.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        logger.logi(methodName, "added flagging");
        logger.logi(methodName, "Starting actvity for action: " + INTENT_ACTION);

        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        logger.methodEntry("onDestroy");
        super.onDestroy();
    }


    /**
     * Finishing on pause means the activity never lingers behind the activity it launched, and a
     * later launch runs onCreate and onResume again.
     */
    @Override
    protected void onPause() {
        logger.methodEntry("onPause");
        super.onPause();
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
