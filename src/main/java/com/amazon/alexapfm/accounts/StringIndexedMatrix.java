/*
 * Holds a string table parsed from JSON. The "header" array names the columns, and every other key
 * is a row whose values are stored flat in one map, read back through getValue.
 */
package com.amazon.alexapfm.accounts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringIndexedMatrix {

    private Map<String, String> mDataMap = new HashMap<>();
    private List<String> mHeaderList = new ArrayList<>();

    public StringIndexedMatrix(JSONObject jsonObject) {
        populateMapFromJSON(jsonObject);
    }

    public List<String> getHeaderList() {
        return mHeaderList;
    }

    //TODO Handle the case ""
    public String getValue(String keyRow, String keyColumn) {
        // For row "A" and column "B" the key is "A_B"; a missing cell or a null row (an account
        // without a known PFM) returns null.
        if (keyRow == null) {
            return null;
        }
        String key = keyRow.concat("_").concat(keyColumn);
        return mDataMap.get(key);
    }

    private void populateMapFromJSON(JSONObject jsonObject) {
        try {
            Iterator<String> rowHeaderList = jsonObject.keys();
            mDataMap = new HashMap<>();
            while (rowHeaderList.hasNext()) {
                List<String> dataList = new ArrayList<>();
                String key = rowHeaderList.next();
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                // The header array is stored whole, including index 0, and is not treated as a
                // data row.
                if (key.equals("header")) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mHeaderList.add(jsonArray.getString(i));
                    }
                    continue;
                }
                // Each row value is stored under "<row>_<column header>"
                for (int i = 1; i < jsonArray.length(); i++) {
                    // Index 0 of a row is skipped and position i pairs with header i, so the
                    // header must be read first and no row may be longer than it, or get throws
                    // IndexOutOfBoundsException.
                    String keyTomDataMap = key.concat("_").concat(mHeaderList.get(i));
                    String value = jsonArray.getString(i);
                    mDataMap.put(keyTomDataMap,value);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException("Exception in reading defaults JSON", e);
        }
    }
}
