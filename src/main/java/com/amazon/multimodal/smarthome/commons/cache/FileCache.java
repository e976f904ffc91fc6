/*
 * Persists string values as private files in the app's internal files directory, one file per key,
 * named from the cache id and the key. It also keeps a separate SharedPreferences store for string
 * attributes, named after the cache id plus ".attr". put, get, hasValue and remove all turn a key
 * into the same file name through getCacheFileName. Every disk or preference access locks on the
 * instance, so calls through one FileCache don't interleave. Values are read back line by line
 * with the line breaks dropped, so a value with newlines doesn't come back exactly as stored.
 */
package com.amazon.multimodal.smarthome.commons.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileCache implements SmartHomeCache<String, String> {

    private static final SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX,
            FileCache.class.getSimpleName());

    private final String ATTRIBUTE_FILE_NAME_SUFFIX = ".attr";

    String mCacheId;
    Context mContext;

    private String mAttributeFileName;

    public FileCache(final Context context, final String cacheID) {
        mCacheId = cacheID;
        // Only the application context is kept, not the context passed in.
        mContext = context.getApplicationContext();
        // Example: cache id "devices" keeps attributes in preferences named "devices.attr". Those
        // live outside the files directory, so remove and clear, which only work there, leave
        // attributes in place.
        mAttributeFileName = mCacheId + ATTRIBUTE_FILE_NAME_SUFFIX;
    }

    @Override
    public boolean put(final String key, final String value) {
        // Returns false when the write raises an IOException. An existing file for the key is
        // replaced, because MODE_PRIVATE without append truncates it.
        return writeToFile(mContext, mCacheId,key,value);
    }

    @Override
    public boolean hasValue(final String key) {
        // A file that exists but is empty still counts as a value, and get would then return "".
        String cacheFileName = getCacheFileName(mCacheId, key);
        synchronized (this) {
            File file = new File(mContext.getFilesDir(), cacheFileName);
            return file.exists();
        }
    }

    @Override
    public String get(final String key) {
        String cacheFileName = getCacheFileName(mCacheId, key);
        // A missing key is not reported to the caller: readFromFile logs it and returns "", the
        // same as an empty stored value. Use hasValue to tell the two apart.
        return readFromFile(mContext, cacheFileName);
    }

    /**
     * value.getBytes() encodes with the platform default charset, which is the same one the
     * InputStreamReader in readFromFile decodes with.
     */
    private synchronized boolean writeToFile(final Context context,String cachedId, String key,final String value) {
        boolean ret = true;
        try {
            String cacheFileName = getCacheFileName(cachedId, key);
            FileOutputStream fileOutputStream =
                    context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
            try {
                fileOutputStream.write(value.getBytes());
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            ret = false;
            logger.loge("Exception","File write failed: " + e.toString());
        }

        return ret;
    }

    private synchronized String readFromFile(Context context, final String fileName) {
        // Starts as "" so that a missing or unreadable file gives an empty string rather than
        // null.
        String ret = "";

        try {
            FileInputStream inputStream = context.openFileInput(fileName);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line terminators and append adds none back, so a stored "a\nb"
                // is returned as "ab".
                try {
                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                    }
                } finally {
                    inputStream.close();
                }
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            logger.loge("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            logger.loge("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    private String getCacheFileName(final String cacheId, final String key) {
        // Example: cache id "devices" and key "list" give "devices_list". Keys must not contain a
        // path separator, because Context's file methods throw IllegalArgumentException for such
        // names.
        return cacheId+"_"+key;
    }

    public synchronized boolean addAttribute(final String key, final String value) {
        // commit writes synchronously and its result is returned, so false means the attribute was
        // not saved.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mAttributeFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public synchronized boolean hasAttribute(final String attrKey) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mAttributeFileName, Context.MODE_PRIVATE);
        return sharedPreferences.contains(attrKey);
    }

    public synchronized String getAttributeValue(final String attrKey, final String defaultEmptyValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mAttributeFileName, Context.MODE_PRIVATE);
        // defaultEmptyValue is returned when the key has never been added.
        return sharedPreferences.getString(attrKey, defaultEmptyValue);
    }

    @Override
    public boolean remove(final String key) {
        String cacheFileName = getCacheFileName(mCacheId, key);
        synchronized (this) {
            // Starts true, so removing a key that was never stored reports success.
            boolean fileDeleted = true;
            File file = new File(mContext.getFilesDir(), cacheFileName);
            if (file.exists()) {
                fileDeleted = file.delete();
            }
            return fileDeleted;

        }
    }
    public synchronized void clear() {
        File fileDirectory = mContext.getFilesDir();
        if(fileDirectory.isDirectory()) {
            for (File file : fileDirectory.listFiles()) {
                // Matches file names that start with the cache id followed by "_", the prefix
                // getCacheFileName gives. Results of delete are ignored.
                if(file.getName().startsWith(mCacheId + "_")) {
                    file.delete();
                }
            }
        }
    }

}
