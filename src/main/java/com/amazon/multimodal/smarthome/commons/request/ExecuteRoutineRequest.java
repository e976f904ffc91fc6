/*
 * Asks to run a routine and names the device it relates to by device type and DSN. The routine is
 * held as a BaseSmartHomeEntity, while the setter accepts only a Routine.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.Routine;

public class ExecuteRoutineRequest extends BaseSmartHomeRequest {
    /**
     * Typed as the base entity so the constructor accepts any entity, not only a Routine.
     */
    private BaseSmartHomeEntity mRoutine;
    private String mDeviceType;
    private String mDSN;

    /**
     * Default constructor for {@link ExecuteRoutineRequest}
     *
     * @param operation name of the operation
     * @param context   is the context to be created
     * @param callback  is the smart home callback
     * @param routine   is the routine to be executed
     * @param deviceType is the device type associated with the request
     * @param dsn       is the dsn associated with the request
     */
    public ExecuteRoutineRequest(String operation, Context context, SmartHomeOperationCallback callback, BaseSmartHomeEntity routine, String deviceType, String dsn) {
        // Uses the base constructor without a policy, so the cache policy is DEFAULT.
        super(operation, context, callback);
        this.mRoutine = routine;
        // The parameters come as deviceType then dsn; each is assigned to its own field, so the
        // assignment order has no effect.
        this.mDSN = dsn;
        this.mDeviceType = deviceType;
    }

    /**
     * Gets the routine
     *
     * @return the associated routine
     */
    public BaseSmartHomeEntity getRoutine() {
        // Returns the base type, so callers that need Routine members must cast.
        return mRoutine;
    }

    /**
     * Sets the {@link Routine}
     *
     * @param routine the associated routine
     */
    public void setRoutine(Routine routine) {
        // Only a Routine can be set here, although the constructor accepts any
        // BaseSmartHomeEntity.
        this.mRoutine = routine;
    }

    /**
     * Gets the device serial number
     *
     * @return device serial number
     */
    public String getDSN() {
        // Returns the stored value unchanged, null included.
        return mDSN;
    }

    /**
     * Sets the device serial number
     *
     * @param DSN is the device serial number
     */
    public void setDSN(String DSN) {
        this.mDSN = DSN;
    }

    /**
     * Gets the device type
     *
     * @return device type
     */
    public String getDeviceType() {
        return this.mDeviceType;
    }

    /**
     * Sets the device type
     *
     * @param deviceType is the device type
     */
    public void setDeviceType(String deviceType) {
        // No checks; an empty or null type is stored as given.
        this.mDeviceType = deviceType;

    }
}
