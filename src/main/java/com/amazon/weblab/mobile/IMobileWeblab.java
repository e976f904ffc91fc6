/*
 * Declares the per-weblab handle, whose single call hands back the current treatment at once and
 * schedules the trigger in the background.
 */
package com.amazon.weblab.mobile;

import java.util.concurrent.RejectedExecutionException;

public interface IMobileWeblab
{    
    /**
     * <p>Gets the treatment and records a trigger at the same time.</p>
     * 
     * @return the treatment string and a trigger future
     * @throws RejectedExecutionException if the trigger task can't be scheduled
     */
    IMobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws RejectedExecutionException;
}
