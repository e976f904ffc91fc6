/*
 * Keeps smart home devices, groups and unknown entities in a private SharedPreferences file named
 * by pfm, one XML string per entity id. Writes build the XML through CacheUtils, and reads parse
 * it back the same way. Every write ends in commit, which notifies the registered listeners only
 * when storage accepts the change. While the enable flag is off, reads return null, writes return
 * false and isEmpty reports true, all without touching storage. Data methods are synchronized on
 * the instance, so reads and writes do not interleave.
 */
package com.amazon.multimodal.smarthome.capabilities.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.multimodal.smarthome.capabilities.utils.CacheUtils;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeEntityUnknown;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferencesCache implements SmartHomeCache{
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ", SharedPreferencesCache.class.getSimpleName());
    /**
     * A shared placeholder value: mListeners acts as a concurrent set, so only its keys matter,
     * and registering an equal listener twice keeps one entry.
     */
    private static final Object CONTENT = new Object();
    private final ConcurrentHashMap<CacheUpdateListeners, Object> mListeners = new ConcurrentHashMap<CacheUpdateListeners, Object>();
    /**
     * Defaults to true; turning it off leaves stored entries in place, so turning it on again
     * exposes them unchanged.
     */
    private boolean mIsCacheEnabled = true;
    /**
     * This is the storage for cache data storage
     */
    SharedPreferences mSharedPre = null;

    /**
     * Constructor which creates instance of SharedPreferencesCache based on provide arguments.
     * @param context
     * @param pfm
     */
    public SharedPreferencesCache(Context context, String pfm) {
        // Each distinct pfm value opens a separate preferences file, so caches built with
        // different pfm values never see each other's keys.
        mSharedPre = context.getSharedPreferences(pfm, Context.MODE_PRIVATE);
    }

    @Override
    public void enableCache(boolean isCacheEnabled) {
        mIsCacheEnabled = isCacheEnabled;
    }

    @Override
    public boolean isCacheEnabled() {
        return mIsCacheEnabled;
    }

    @Override
    public synchronized BaseSmartHomeEntity get(Object key) throws SmartHomeCacheException {
        BaseSmartHomeEntity entity = null;
        if (!mIsCacheEnabled) {
            logger.logd("get", "Operation can not be performed on cache data as cache is disabled");
            return entity;
        }
        try {
            // A missing key yields the empty string, which is still handed to CacheUtils for
            // parsing; any exception here, a null key included, is rethrown as
            // SmartHomeCacheException.
            String cacheXml = mSharedPre.getString(key.toString(), "");
            entity = CacheUtils.getSmartHomeEntityFromXml(cacheXml);
        } catch (Exception e) {
            logger.loge("get", "Exception while getting cached value" + e.toString());
            throw new SmartHomeCacheException("Failed to get cache value", e);
        }
        return entity;
    }

    @Override
    public synchronized List<BaseSmartHomeEntity> getAll() throws SmartHomeCacheException {
        List<BaseSmartHomeEntity> cacheDeviceList = null;
        if (!mIsCacheEnabled) {
            logger.logd("getAll", "Operation can not be performed on cache data as cache is disabled");
            return cacheDeviceList;
        }
        // The cast relies on every stored value being a String, which holds while only this class
        // writes the file.
        Map<String, String> cachedMap = (Map<String, String>)mSharedPre.getAll();
        // Empty storage returns null, not an empty list, so callers must check for null.
        if (cachedMap != null && !cachedMap.isEmpty()) {
            cacheDeviceList = new ArrayList<>();
            for (Object entryObject : cachedMap.entrySet()) {
                Map.Entry<String, String> cacheMap = (Map.Entry<String, String>) entryObject;
                // Exceptions from CacheUtils here propagate unchanged instead of being wrapped as
                // they are in get. An entry that fails to parse gives null and is left out.
                BaseSmartHomeEntity entity = CacheUtils.getSmartHomeEntityFromXml(cacheMap.getValue());
                if (entity != null) {
                    cacheDeviceList.add(entity);
                }
            }
        }
        return cacheDeviceList;
    }

    @Override
    public synchronized List<SmartHomeDevice> getDevices() throws SmartHomeCacheException {
        List<SmartHomeDevice> cacheDeviceList = null;
        if (!mIsCacheEnabled) {
            logger.logd("getDevices", "Operation can not be performed on cache data as cache is disabled");
            return cacheDeviceList;
        }
        Map<String, String> cachedMap = (Map<String, String>)mSharedPre.getAll();
        // Returns null when nothing is stored, but an empty list when entries exist and none of
        // them is a device.
        if (cachedMap != null && !cachedMap.isEmpty()) {
            cacheDeviceList = new ArrayList<>();
            for (Object entryObject : cachedMap.entrySet()) {
                BaseSmartHomeEntity baseSmartHomeEntity;
                Map.Entry<String, String> cacheMap = (Map.Entry<String, String>) entryObject;
                baseSmartHomeEntity = CacheUtils.getSmartHomeEntityFromXml(cacheMap.getValue());
                // Groups and unknown entities are skipped, and an entry that parses to null also
                // fails this test.
                if (baseSmartHomeEntity instanceof SmartHomeDevice) {
                    cacheDeviceList.add((SmartHomeDevice) baseSmartHomeEntity);
                }
            }
        }
        return cacheDeviceList;
    }

    @Override
    public synchronized List<SmartHomeGroup> getGroups() throws SmartHomeCacheException {
        List<SmartHomeGroup> cacheGroupList = null;
        if (!mIsCacheEnabled) {
            logger.logd("getGroups", "Operation can not be performed on cache data as cache is disabled");
            return cacheGroupList;
        }
        Map<String, String> cachedMap = (Map<String, String>)mSharedPre.getAll();
        if (cachedMap != null && !cachedMap.isEmpty()) {
            cacheGroupList = new ArrayList<>();
            for (Object entryObject : cachedMap.entrySet()) {
                BaseSmartHomeEntity baseSmartHomeEntity;
                Map.Entry<String, String> cacheMap = (Map.Entry<String, String>) entryObject;
                baseSmartHomeEntity = CacheUtils.getSmartHomeEntityFromXml(cacheMap.getValue());
                // Keeps only groups, with the same null-versus-empty results as getDevices.
                if (baseSmartHomeEntity instanceof SmartHomeGroup) {
                    cacheGroupList.add((SmartHomeGroup) baseSmartHomeEntity);
                }
            }
        }
        return cacheGroupList;
    }

    @Override
    public synchronized boolean renew(List entityList) throws SmartHomeCacheException {
        boolean isUpdated = false;
        if (mIsCacheEnabled == false) {
            logger.logd("renew", "Operation can not be performed on cache data as cache is disabled");
            return isUpdated;
        }
        try {
            SharedPreferences.Editor sharedPrefEditor = mSharedPre.edit();
            // Clearing first makes renew a full replacement: once the editor commits, entities
            // missing from entityList are gone from storage.
            sharedPrefEditor = sharedPrefEditor.clear();
            for (Object object : entityList) {
                // An element that is not an entity throws ClassCastException, which the catch
                // below rethrows; nothing is written because the editor was never committed.
                BaseSmartHomeEntity baseSmartHomeEntity = (BaseSmartHomeEntity) object;
                if (baseSmartHomeEntity instanceof SmartHomeDevice) {
                    // Entries are keyed by entity id, so when two entities share an id only the
                    // later one is kept.
                    sharedPrefEditor = sharedPrefEditor.putString(((SmartHomeDevice) baseSmartHomeEntity).getEntityId(), CacheUtils.getDeviceCacheXml(baseSmartHomeEntity));
                } else if (baseSmartHomeEntity instanceof SmartHomeGroup) {
                    sharedPrefEditor = sharedPrefEditor.putString(((SmartHomeGroup) baseSmartHomeEntity).getEntityId(), CacheUtils.getDeviceCacheXml(baseSmartHomeEntity));
                } else if (baseSmartHomeEntity instanceof SmartHomeEntityUnknown) {
                    sharedPrefEditor = sharedPrefEditor.putString(((SmartHomeEntityUnknown) baseSmartHomeEntity).getEntityId(), CacheUtils.getDeviceCacheXml(baseSmartHomeEntity));
                } else {
                    logger.loge("renew", "Unsupported smart home entity type");
                    // Returning before commit discards both the pending clear and the earlier
                    // puts, so storage keeps its previous contents.
                    return isUpdated;
                }
            }
            // One commit applies the clear and every put together and triggers a single round of
            // listener notifications.
            isUpdated = commit(sharedPrefEditor);
            logger.logd("renew", "Cache updated " + isUpdated);
        } catch (Exception e) {
            logger.loge("renew", "Failed to update cache" + e.toString());
            throw new SmartHomeCacheException("Failed to update cache", e);
        }
        return isUpdated;
    }

    @Override
    public synchronized boolean update(BaseSmartHomeEntity baseSmartHomeEntity) throws SmartHomeCacheException {
        boolean isUpdated = false;
        if (mIsCacheEnabled == false) {
            logger.logd("update", "Operation can not be performed on cache data as cache is disabled");
            return isUpdated;
        }
        try {
            // Stays empty for a null entity or any other type, so update returns false without
            // writing anything.
            String entityId = "";
            if (baseSmartHomeEntity instanceof  SmartHomeDevice) {
                entityId = ((SmartHomeDevice) baseSmartHomeEntity).getEntityId();
            } else if (baseSmartHomeEntity instanceof  SmartHomeGroup) {
                entityId = ((SmartHomeGroup) baseSmartHomeEntity).getEntityId();
            } else if (baseSmartHomeEntity instanceof  SmartHomeEntityUnknown) {
                entityId = ((SmartHomeEntityUnknown) baseSmartHomeEntity).getEntityId();
            }
            if (entityId == null || entityId.isEmpty()) {
                return isUpdated;
            } else {
                SharedPreferences.Editor sharedPrefEditor = mSharedPre.edit();
                // Replaces only the entry with this id; every other entry is left as it was.
                sharedPrefEditor = sharedPrefEditor.putString(entityId, CacheUtils.getDeviceCacheXml(baseSmartHomeEntity));
                isUpdated = commit(sharedPrefEditor);
            }
        } catch (Exception e) {
            logger.loge("update", "update: Failed to update cache" + e.toString());
            throw new SmartHomeCacheException("update to update cache", e);
        }
        return isUpdated;
    }

    @Override
    public synchronized Object remove(Object key) throws SmartHomeCacheException {
        String removedDevice = null;
        if (!mIsCacheEnabled) {
            logger.logd("remove", "Operation can not be performed on cache data as cache is disabled");
            return removedDevice;
        }
        try {
            String keyToBeRemoved = key.toString();
            SharedPreferences.Editor sharedPrefEditor;
            // A missing key and a failed commit both reach the null return below, so a null result
            // does not tell them apart.
            if (mSharedPre.contains(keyToBeRemoved)) {
                // The value returned is the stored XML string, not a parsed entity.
                removedDevice = mSharedPre.getString(keyToBeRemoved, "");
                sharedPrefEditor = mSharedPre.edit();
                sharedPrefEditor.remove(key.toString());
                if (commit(sharedPrefEditor)) {
                    return removedDevice;
                }
            }
            logger.logd("remove", "No object found in cache with key:" + key.toString());
            return null;
        } catch (Exception e) {
            logger.loge("remove", "Failed to remove object from cache" + e.toString());
            throw new SmartHomeCacheException("Failed to remove object from cache", e);
        }
    }

    @Override
    public synchronized boolean clear() throws SmartHomeCacheException {
        boolean isCleared = false;
        if (!mIsCacheEnabled) {
            logger.logd("clear", "Operation can not be performed on cache data as cache is disabled");
            return isCleared;
        }
        try {
            SharedPreferences.Editor sharedPrefEditor = mSharedPre.edit();
            sharedPrefEditor.clear();
            isCleared = commit(sharedPrefEditor);
        } catch (Exception e) {
            logger.loge("clear", "Failed to clear cache" + e.toString());
            throw new SmartHomeCacheException("Failed to clear cache", e);
        }
        return isCleared;
    }

    @Override
    public synchronized boolean isEmpty() throws SmartHomeCacheException {
        if (!mIsCacheEnabled) {
            return true;
        }
        // Counts every stored key, whatever type of entity it holds.
        return mSharedPre.getAll().isEmpty();
    }

    /**
     * Editor.commit writes synchronously and returns whether storage accepted the change;
     * listeners are notified only when it returns true.
     */
    protected synchronized boolean commit(SharedPreferences.Editor editor) {
        boolean isCommited = false;
        if (editor.commit()) {
            System.out.println("Editor commit true");
            notifyListeners();
            isCommited = true;
        } else {
            System.out.println("Editor commit false");
        }
        return isCommited;
    }

    private void notifyListeners() {
        // Returns at once when no listener is registered.
        if (mListeners == null || mListeners.size() == 0) {
            return;
        }
        for (final CacheUpdateListeners listener : mListeners.keySet()) {
            if (null != listener) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        listener.onCacheUpdate();
                    }
                };
                // Each listener is wrapped in its own Runnable and handed to
                // CommonUtils.runOnBGThread instead of being called inline from commit.
                CommonUtils.runOnBGThread(runnable);
            }
        }
    }
    /**
     * Registers a listener that is notified on a background thread after each successful commit.
     * @param listener
     */
    public synchronized void registerChangeListener(final CacheUpdateListeners listener) {
        this.mListeners.put(listener, CONTENT);
    }

    /**
     * Unregisters the given listener.
     * @param listener
     */
    public void unRegisterChangeListener(final CacheUpdateListeners listener) {
        // Unlike registration this is not synchronized; the concurrent map alone keeps the two
        // consistent.
        this.mListeners.remove(listener);
    }

}
