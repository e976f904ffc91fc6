/*
 * Carries the state of one smart home event or directive as it passes between components. The
 * state includes identifiers, directive details, payloads, an Android context, metadata and a list
 * of entity filters. Instances are created through the nested Builder, which gathers values and
 * hands them to the constructor in one step. Most fields also have setters, so the object stays
 * mutable after it is built. Presenter operation, operation notifier and package metadata are not
 * carried by the Builder and are set only through setters, which clone also uses. clone makes a
 * shallow copy that shares the filter list and every referenced object.
 */
package com.amazon.multimodal.smarthome.context;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.filter.Filter;
import com.amazon.multimodal.smarthome.commons.metadata.PackageMetaDataInfo;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;

import java.util.ArrayList;
import java.util.List;

public class SmartHomeEventContext implements Cloneable{


    private String mListToken;
    private String mListItemIdentifier;
    private String mCorrelationToken;
    private String mRequestContext;
    private String mOrdinal;
    private String mApplianceId;
    private String mEntityId;
    private String mEntityType;
    private String mFriendlyName;
    /**
     * Untyped; callers must know the concrete type they stored in order to cast it on read.
     */
    private Object mData;
    private String mViewId;
    private String mEventPayload;
    private String mDirectiveNameSpace;
    private String mDirectiveName;
    private GloriaDirectiveType mDirectiveType;
    private boolean mIsUpdateDirective;
    /**
     * Untyped like mData and passed through unchanged.
     */
    private Object mTemplateData;
    private String mEventType;
    private String mDeviceCategory;
    /**
     * Comes from builder(context). clone passes it to the new Builder, so the copy uses the same
     * context.
     */
    private Context mContext;
    /**
     * Held by reference. clone hands the same metadata object to the copy, so changes made through
     * one context are seen by the other.
     */
    private EventContextMetaData mContextMetaData;
    private boolean mIsUpdateCacheDirective;
    private String mNavigationId;
    /**
     * Never null after construction. The constructor creates an empty list, and only clone
     * replaces it, pointing the copy at this same list.
     */
    private List<Filter> mEntityFilters;
    /**
     * Defaults to "". The constructor does not touch it, so only setPresenterOperation and clone
     * change it.
     */
    private String mPresenterOperation = "";
    private SmartHomePresenterOpsNotifier mOperationNotifier;
    private PackageMetaDataInfo mPackageMetaDataInfo;

    /**
     * False unless set at build time or through setIsUpdateCacheDirective.
     */
    public boolean isUpdateCacheDirective() {
        return mIsUpdateCacheDirective;
    }

    public Context getContext() {
        return mContext;
    }

    public String getListToken() {
        return mListToken;
    }

    public String getListItemIdentifier() {
        return mListItemIdentifier;
    }

    public String getCorrelationToken() {
        return mCorrelationToken;
    }

    /**
     * The parameter shadows the field, so "this." is what makes the assignment reach the field;
     * the other setters that reuse field names rely on the same thing.
     */
    public void setCorrelationToken(String mCorrelationToken) {
        this.mCorrelationToken = mCorrelationToken;
    }
    public String getRequestContext() {
        return mRequestContext;
    }

    public void setRequestContext(String mRequestContext) {
        this.mRequestContext = mRequestContext;
    }

    public String getOrdinal() {
        return mOrdinal;
    }

    public String getEntityId() {
        return mEntityId;
    }

    public String getEntityType() {
        return mEntityType;
    }

    /**
     * Writes mEntityType despite the parameter name. Device category is the separate
     * mDeviceCategory field.
     */
    public void setEntityType(String mDeviceType) {
        this.mEntityType = mDeviceType;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public void setFriendlyName(String mFriendlyName) {
        this.mFriendlyName = mFriendlyName;
    }

    public Object getData() {
        return mData;
    }

    /**
     * Stores the reference as given, with no copy or type check.
     */
    public void setData(Object data) {
        mData = data;
    }

    public String getViewId() { return mViewId; }

    public String getApplianceId() {
        return mApplianceId;
    }

    public void setApplianceId(String mApplianceId) {
        this.mApplianceId = mApplianceId;
    }

    /**
     * Copies every value the Builder holds into the new instance. Presenter operation, operation
     * notifier and package metadata are not read from the Builder and keep their defaults ("",
     * null, null). The filter list starts as a new empty list, so getEntityFilter does not return
     * null on a fresh instance.
     */
    public SmartHomeEventContext(Builder builder) {
        mContext = builder.mContext;
        mListToken = builder.mListToken;
        mListItemIdentifier = builder.mListItemIdentifier;
        mCorrelationToken = builder.mCorrelationToken;
        mRequestContext = builder.mRequestContext;
        mOrdinal = builder.mOrdinal;
        mApplianceId = builder.mApplianceId;
        mEntityId = builder.mEntityId;
        mEntityType = builder.mEntityType;
        mFriendlyName = builder.mFriendlyName;
        mData = builder.mData;
        mViewId = builder.mViewId;
        mEventPayload = builder.mEventPayload;
        mDirectiveNameSpace = builder.mDirectiveNameSpace;
        mDirectiveName = builder.mDirectiveName;
        mDirectiveType = builder.mDirectiveType;
        mIsUpdateDirective = builder.mIsUpdateDirective;
        mTemplateData = builder.mTemplateData;
        mEventType = builder.mEventType;
        mDeviceCategory = builder.mDeviceCategory;
        mContextMetaData = builder.mContextMetaData;
        mIsUpdateCacheDirective = builder.mIsUpdateCacheDirective;
        mNavigationId = builder.mNavigationId;
        mEntityFilters = new ArrayList<>();
    }

    /**
     * Shortcut for new Builder(context); the context is the only value a Builder takes up front.
     */
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public void setListToken(String mListToken) {
        this.mListToken = mListToken;
    }

    /**
     * Writes the same field that the Builder's withDirectiveType fills.
     */
    public void setGloriaDirectiveType(GloriaDirectiveType directiveType) {
        mDirectiveType = directiveType;
    }

    public GloriaDirectiveType getGloriaDirectiveType() {
        return mDirectiveType;
    }

    /**
     * Overrides the value given through withIsUpdateDirective; getIsUpdateDirective reads it back.
     */
    public void setIsUpdateDirective(boolean isUpdate) {
        mIsUpdateDirective = isUpdate;
    }

    public boolean getIsUpdateDirective() {
        return mIsUpdateDirective;
    }

    public Object getTemplateData() {
        return mTemplateData;
    }

    public void setTemplateData(Object mTemplateData) {
        this.mTemplateData = mTemplateData;
    }

    public String getEventPayload() {
        return mEventPayload;
    }

    public String getEventType() { return mEventType; }

    public String getDeviceCategory() { return mDeviceCategory; }

    /**
     * Replaces the list's contents in place instead of swapping the list. A list already returned
     * by getEntityFilter therefore sees the new filters, and so does any clone sharing it. A null
     * argument makes addAll throw after the list has already been cleared.
     */
    public void setEntityFilter(final List<Filter> filters) {
        mEntityFilters.clear();
        mEntityFilters.addAll(filters);
    }

    /**
     * Returns the live list, not a copy. Edits made to it change this context and any clone that
     * shares the list.
     */
    public List<Filter> getEntityFilter() {
        return mEntityFilters;
    }

    public String getPresenterOperation() {
        return mPresenterOperation;
    }

    public void setPresenterOperation(final String operation) {
        mPresenterOperation = operation;
    }

    public SmartHomePresenterOpsNotifier getOperationNotifier() {
    return mOperationNotifier;
}

    /**
     * Stored by reference; clone passes the same notifier to the copy.
     */
    public void setOperationNotifier(final SmartHomePresenterOpsNotifier operationNotifier) {
        mOperationNotifier = operationNotifier;
    }

    public PackageMetaDataInfo getPackageMetaDataInfo() {
        return mPackageMetaDataInfo;
    }

    public void setPackageMetaDataInfo(PackageMetaDataInfo packageMetaDataInfo) {
        mPackageMetaDataInfo = packageMetaDataInfo;
    }

    public void setEventPayload(String mEventPayload) {
        this.mEventPayload = mEventPayload;
    }

    public String getDirectiveNameSpace() {
        return mDirectiveNameSpace;
    }

    public void setDirectiveNameSpace(String mDirectiveNameSpace) {
        this.mDirectiveNameSpace = mDirectiveNameSpace;
    }

    public String getDirectiveName() {
        return mDirectiveName;
    }

    public void setDirectiveName(String mDirectiveName) {
        this.mDirectiveName = mDirectiveName;
    }

    public void setEventType(String mEventType) {
        this.mEventType = mEventType;
    }

    public void setDeviceCategory(String mDeviceCategory) {
        this.mDeviceCategory = mDeviceCategory;
    }

    public void setViewId(String mViewId) {
        this.mViewId = mViewId;
    }

    public void setEntityId(String mEntityId) {
        this.mEntityId = mEntityId;
    }

    public String getNavigationId() {
        return mNavigationId;
    }

    public void setNavigationId(String mNavigationId) {
        this.mNavigationId = mNavigationId;
    }

    public EventContextMetaData getContextMetaData() {
        return mContextMetaData;
    }

    /**
     * Stores the reference as given, so later changes to the passed object are visible through
     * this context.
     */
    public void setContextMetaData(final EventContextMetaData contextMetaData) {
        mContextMetaData = contextMetaData;
    }

    public void setIsUpdateCacheDirective(final boolean isUpdateCacheDirective) {
        mIsUpdateCacheDirective = isUpdateCacheDirective;
    }

    /**
     * Collects values for a new SmartHomeEventContext. Each with* method stores one value and
     * returns this so calls can be chained. Fields never set keep Java defaults: null for
     * references and false for the booleans.
     */
    public static class Builder{
        private String mListToken;
        private String mListItemIdentifier;
        private String mCorrelationToken;
        private String mRequestContext;
        private String mOrdinal;
        private String mApplianceId;
        private String mEntityId;
        private String mEntityType;
        private String mFriendlyName;
        private Object mData;
        private String mViewId;
        private String mEventPayload;
        private String mDirectiveNameSpace;
        private String mDirectiveName;
        private GloriaDirectiveType mDirectiveType;
        private boolean mIsUpdateDirective;
        private Object mTemplateData;
        private String mEventType;
        private String mDeviceCategory;
        private Context mContext;
        private EventContextMetaData mContextMetaData;
        private boolean mIsUpdateCacheDirective;
        private String mNavigationId;
        private String mPresenterOperation;

        /**
         * The context is taken here rather than through a with* method, so it is fixed when the
         * Builder is created.
         */
        public Builder(Context context) {
            mContext = context;
        }

        public Builder withListToken(String listToken) {
            this.mListToken = listToken;
            return this;
        }

        public Builder withListItemIdentifier(String listItemIdentifier) {
            this.mListItemIdentifier = listItemIdentifier;
            return this;
        }

        public Builder withCorrelationToken(String correlationToken) {
            this.mCorrelationToken = correlationToken;
            return this;
        }

        public Builder withRequestContext(String requestContext) {
            this.mRequestContext = requestContext;
            return this;
        }

        public Builder withOrdinal(String ordinal) {
            this.mOrdinal = ordinal;
            return this;
        }

        public Builder withApplianceId(String applianceId) {
            this.mApplianceId = applianceId;
            return this;
        }

        public Builder withEntityId(String entityId) {
            mEntityId = entityId;
            return this;
        }

        public Builder withEntityType(String deviceType) {
            mEntityType = deviceType;
            return this;
        }

        public Builder withFriendlyName(String friendlyName) {
            mFriendlyName = friendlyName;
            return this;
        }

        /**
         * Accepts any object and hands it to the context unchanged, where getData returns it.
         */
        public Builder withData(Object routerData) {
            mData = routerData;
            return this;
        }

        public Builder withViewId(String viewId) {
            mViewId = viewId;
            return this;
        }

        public Builder withDirectiveType(GloriaDirectiveType gloriaDirectiveType) {
            mDirectiveType = gloriaDirectiveType;
            return this;
        }

        public Builder withIsUpdateDirective(boolean isUpdateDirective) {
            mIsUpdateDirective = isUpdateDirective;
            return this;
        }

        public Builder withTemplateData(Object templateData) {
            mTemplateData = templateData;
            return this;
        }

        public Builder withEventPayload(String eventPayload) {
            mEventPayload = eventPayload;
            return this;
        }

        public Builder withDirectiveNameSpace(String namespace) {
            mDirectiveNameSpace = namespace;
            return this;
        }

        public Builder withDirectiveName(String directiveName) {
            mDirectiveName = directiveName;
            return this;
        }

        public Builder withEventType(String eventType) {
            mEventType = eventType;
            return this;
        }

        public Builder withDeviceCategory(String deviceCategory) {
            mDeviceCategory = deviceCategory;
            return this;
        }

        public Builder withContextMetaData(final EventContextMetaData contextMetaData) {
            mContextMetaData = contextMetaData;
            return this;
        }

        public Builder withIsUpdateCacheDirective(final boolean isUpdateCacheDirective) {
            mIsUpdateCacheDirective = isUpdateCacheDirective;
            return this;
        }

        public Builder withNavigationId(String navigationId) {
            mNavigationId = navigationId;
            return this;
        }

        /**
         * Each call builds a new instance from the current values, so one Builder can produce
         * several contexts. Those contexts share any object references set on the Builder, but
         * each gets its own empty filter list.
         */
        public SmartHomeEventContext build() {
            return new SmartHomeEventContext(this);
        }
    }

    /**
     * Builds the copy through the Builder, then sets the three fields the Builder does not carry.
     * The copy is shallow: data, template data, metadata, notifier and package metadata are the
     * same objects. super.clone is not called, so no CloneNotSupportedException can arise here.
     */
    @Override
    public SmartHomeEventContext clone() {
        SmartHomeEventContext eventContext = SmartHomeEventContext.builder(mContext)
                .withNavigationId(mNavigationId)
                .withIsUpdateCacheDirective(mIsUpdateCacheDirective).withContextMetaData(mContextMetaData)
                .withViewId(mViewId).withTemplateData(mTemplateData).withOrdinal(mOrdinal)
                .withListToken(mListToken).withListItemIdentifier(mListItemIdentifier)
                .withIsUpdateDirective(mIsUpdateDirective).withFriendlyName(mFriendlyName)
                .withEventPayload(mEventPayload).withEntityType(mEntityType).withDirectiveType(mDirectiveType)
                .withEntityId(mEntityId).withViewId(mViewId).withData(mData).withDeviceCategory(mDeviceCategory)
                .withApplianceId(mApplianceId).withCorrelationToken(mCorrelationToken).withDirectiveName(mDirectiveName)
                .withDirectiveNameSpace(mDirectiveNameSpace).withRequestContext(mRequestContext)
                .withEventType(mEventType).build();
        // Assigns the list reference and drops the empty list the constructor made. Both contexts
        // then read and write one filter list, and setEntityFilter on either changes both.
        eventContext.mEntityFilters = mEntityFilters;
        // These three values are outside the Builder, so they are copied through setters after
        // build().
        eventContext.setPresenterOperation(mPresenterOperation);
        eventContext.setOperationNotifier(mOperationNotifier);
        eventContext.setPackageMetaDataInfo(mPackageMetaDataInfo);
        return eventContext;
    }

}
