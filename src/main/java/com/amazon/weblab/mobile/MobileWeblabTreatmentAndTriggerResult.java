/*
 * Pairs a treatment string with the future of the trigger recorded for it. Both are required at
 * construction, so getTreatment never returns null.
 */
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;

import java.util.concurrent.Future;

class MobileWeblabTreatmentAndTriggerResult implements IMobileWeblabTreatmentAndTriggerResult
{
    private String mTreatment;
    private Future<MobileWeblabTriggerResult> mFuture;
    
    /**
     * WeblabBase passes its assignment's treatment here, so a null treatment there surfaces as
     * this IllegalArgumentException.
     */
    MobileWeblabTreatmentAndTriggerResult(String treatment, Future<MobileWeblabTriggerResult> trigger) throws IllegalArgumentException
    {
        if (treatment == null)
        {
            throw new IllegalArgumentException("treatment can't be null");
        }
        if (trigger == null)
        {
            throw new IllegalArgumentException("trigger can't be null");
        }
        mTreatment = treatment;
        mFuture = trigger;
    }
     
    @Override
    public String getTreatment() 
    {
        return mTreatment;
    }   
}
