/*
 * Holds the values every smart home operation request carries: an operation name, an application
 * Context, a completion callback, a cache policy and optional filters. The subclasses add
 * operation-specific data and reach these through the getters. All fields are mutable, so a
 * request can be changed after it is built, and nothing is validated.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder with no validation; null arguments are stored as given.
 */
public class BaseSmartHomeRequest {
    private String mOperation;
    private Context mAppContext;
    private SmartHomeOperationCallback mCallback;
    private RequestCachePolicy mRequestCachePolicy;
    /**
     * Stays null until the first addFilter call; the constructors never create it.
     */
    private List<Filter> mFilter;

    /**
     * Default constructor to create {@link BaseSmartHomeRequest}
     *
     * @param operation is the operation name
     * @param context is the application context
     * @param callback is the callback for this request
     */
    public BaseSmartHomeRequest (String operation, Context context, SmartHomeOperationCallback callback) {
        // Requests built without a policy get RequestCachePolicy.DEFAULT.
        this(operation, context, callback, RequestCachePolicy.DEFAULT);
    }

    /**
     * Default constructor to create {@link BaseSmartHomeRequest}
     *
     * @param operation is the operation name
     * @param context is the application context
     * @param callback is the callback for this request
     * @param requestCachePolicy is the cache policy for the request
     */
    public BaseSmartHomeRequest (String operation, Context context, SmartHomeOperationCallback callback,
                                 RequestCachePolicy requestCachePolicy) {
        // Assigns the arguments directly, so a null context, callback or policy is kept.
        mOperation = operation;
        mAppContext = context;
        mCallback = callback;
        mRequestCachePolicy = requestCachePolicy;
    }

    /**
     * Returns the operation name
     *
     * @return operation name
     */
    public String getOperation() {
        return this.mOperation;
    }

    /**
     * Sets the operation name
     *
     * @param operation is the operation name
     */
    public void setOperation(String operation) {
        // Renames the operation after construction; subclasses that pass a fixed name can have it
        // overwritten here.
        this.mOperation = operation;
    }

    /**
     * Gets the application context
     *
     * @return application context
     */
    public Context getAppContext() {
        return this.mAppContext;
    }

    /**
     * Sets the application context
     *
     * @param appContext is the application context
     */
    public void setAppContext(Context appContext) {
        this.mAppContext = appContext;
    }

    /**
     * Gets the {@link SmartHomeOperationCallback}
     *
     * @return {@link SmartHomeOperationCallback} is the callback
     */
    public SmartHomeOperationCallback getCallback() {
        return this.mCallback;
    }

    /**
     * Sets the callback
     *
     * @param callback is the {@link SmartHomeOperationCallback}
     */
    public void setCallback(SmartHomeOperationCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Returns the cache policy
     *
     * @return cache policy
     */
    public RequestCachePolicy getCachePolicy() {
        // Returns whichever policy was last set, DEFAULT unless given otherwise.
        return mRequestCachePolicy;
    }

    /**
     * Set the cache policy
     *
     * @param requestCachePolicy is the cache policy
     */
    public void setCachePolicy(RequestCachePolicy requestCachePolicy) {
        this.mRequestCachePolicy = requestCachePolicy;
    }

    /**
     * Returns the list of filters
     *
     * @return List of filters
     */
    public List<Filter> getFilters() {
        // Returns null when no filter was ever added. Otherwise it returns the internal list, so
        // changes made by the caller show up in the request.
        return mFilter;
    }

    /**
     * Adds a filter
     *
     * @param filter is the filter
     */
    public void addFilter(Filter filter) {
        // Creates the list on first use; filters are kept in the order added, and duplicates and
        // null are allowed.
        if (mFilter == null) {
            mFilter = new ArrayList<>();
        }
        mFilter.add(filter);
    }

}
