/*
 * Bundles everything known about one incoming directive, set once through the constructor and read
 * through getters. Package metadata, context metadata, the update-cache flag and the navigation ID
 * are not constructor arguments. They stay null or false until their setters are called, so code
 * reading them must allow for that. getEntityData converts the untyped data into a list of
 * entities.
 */
package com.amazon.multimodal.smarthome.gloria.directive.context;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.metadata.PackageMetaDataInfo;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;

import java.util.LinkedList;
import java.util.List;

/**
 * The SmartHomeDirectiveContext class is responsible for storing all
 * the necessary directive information for SmartHome.
 */
public class SmartHomeDirectiveContext {

    private Context mContext;
    private String mEventId;
    private String mToken;
    private String mListIdentifier;
    private GloriaDirectiveType mDirectiveType;
    /**
     * Typed as Object, so it may hold a List, any other object or null; getEntityData has to cope
     * with all three.
     */
    private Object mData;
    private boolean mIsUpdateDirective;
    private Object mTemplateData;
    private String mOrdinal;
    private PackageMetaDataInfo mPackageMetaDataInfo;
    private DirectiveContextMetaData mDirectiveContextMetaData;
    /**
     * Defaults to false until setUpdateCacheDirective is called; it is separate from
     * mIsUpdateDirective, which comes from the constructor.
     */
    private boolean isUpdateCacheDirective;
    private String mNavigationId;

    public SmartHomeDirectiveContext(final Context context,
                                     final String eventId,
                                     final String token,
                                     final String listIdentifier,
                                     final GloriaDirectiveType directiveType,
                                     final Object data,
                                     final boolean isUpdateDirective,
                                     final Object templateData,
                                     final String ordinal) {
        mContext = context;
        mEventId = eventId;
        mToken = token;
        mListIdentifier = listIdentifier;
        mDirectiveType = directiveType;
        mData = data;
        mIsUpdateDirective = isUpdateDirective;
        mTemplateData = templateData;
        mOrdinal = ordinal;
    }

    public Object getData() {
        return mData;
    }

    /**
     * Returns the data of directive.
     *
     * @return - the data of directive converted to a list of
     *           {@link com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity}
     */
    public List<BaseSmartHomeEntity> getEntityData() {
        // A new list is built on every call, so callers can modify the result without changing
        // mData; it is empty, never null, when nothing matches.
        List<BaseSmartHomeEntity> baseSmartHomeEntityList = new LinkedList<>();

        // Anything that is not a List, including null, yields an empty result.
        if (mData != null && mData instanceof List) {
            // The cast is unchecked, but elements are tested one by one below, so a list of mixed
            // types does not fail here.
            List<Object> dataAsList = (List<Object>)mData;

            if (dataAsList.size() > 0) {
                for (Object eachItem : dataAsList) {
                    // Other element types are skipped silently: [entityA, "text", null, entityB]
                    // gives [entityA, entityB], since instanceof is false for null.
                    if (eachItem instanceof BaseSmartHomeEntity) {
                        baseSmartHomeEntityList.add((BaseSmartHomeEntity)eachItem);
                    }
                }
            }
        }

        return baseSmartHomeEntityList;
    }

    public String getToken() {
        return mToken;
    }

    public String getListIdentifier() {
        return mListIdentifier;
    }

    public GloriaDirectiveType getDirectiveType() {
        return mDirectiveType;
    }

    public Context getContext() {
        return mContext;
    }

    public String getEventId() {
        return mEventId;
    }

    public boolean isUpdateDirective() {
        return mIsUpdateDirective;
    }

    public Object getTemplateData() {
        return mTemplateData;
    }

    public String getOrdinal() {
        return mOrdinal;
    }

    public PackageMetaDataInfo getPackageMetaDataInfo() {
        return mPackageMetaDataInfo;
    }

    public void setPackageMetaDataInfo(PackageMetaDataInfo mPackageMetaDataInfo) {
        this.mPackageMetaDataInfo = mPackageMetaDataInfo;
    }

    /**
     * Returns null until setDirectiveContextMetaData has been called.
     */
    public DirectiveContextMetaData getDirectiveContextMetaData() {
        return mDirectiveContextMetaData;
    }

    public void setDirectiveContextMetaData(final DirectiveContextMetaData directiveContextMetaData) {
        mDirectiveContextMetaData = directiveContextMetaData;
    }

    public boolean isUpdateCacheDirective() {
        return isUpdateCacheDirective;
    }

    public void setUpdateCacheDirective(final boolean updateCacheDirective) {
        isUpdateCacheDirective = updateCacheDirective;
    }

    public String getNavigationId() {
        return mNavigationId;
    }

    public void setNavigationId(final String navigationId) {
        mNavigationId = navigationId;
    }
}
