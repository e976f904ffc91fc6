/*
 * Represents one weblab's treatment together with the means to report that it was used.
 * getTreatmentAndRecordTrigger returns the treatment at once and schedules the trigger on the
 * executor. There, the assignment decides whether to skip the service call, reporting a locally
 * overridden or overridden result, or to send it through the service proxy. Every outcome,
 * including a service failure, is counted as a metric under the client identifier.
 */
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.metrics.MobileWeblabMetricTask;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.service.IServiceProxy;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

class WeblabBase implements IMobileWeblab
{
    private TreatmentAssignment mTreatment;
    private SessionInfo mSessionInfo;
    private CustomerInfo mCustomerInfo;
    private ExecutorService mExecutor;
    private IServiceProxy mProxy;
    private String mClientIdentifier;
    
    /**
     * Every dependency is validated up front, so later methods never null-check them. The executor
     * is checked for shutdown only here, so a later shutdown can surface as
     * RejectedExecutionException from recordTrigger.
     */
    WeblabBase(TreatmentAssignment treatment, SessionInfo session, CustomerInfo customer, ExecutorService executor, IServiceProxy proxy, String clientIdentifier)    
    {
        if (treatment == null)
        {
            throw new IllegalArgumentException("treatment can't be null");
        }
        if (session == null)
        {
            throw new IllegalArgumentException("session can't be null");
        }
        if (customer == null)
        {
            throw new IllegalArgumentException("customer can't be null");
        }
        if (executor == null)
        {
            throw new IllegalArgumentException("executor can't be null");
        }
        if (executor.isShutdown())
        {
            throw new IllegalArgumentException("executor can't be shut down");
        }
        if (proxy == null)
        {
            throw new IllegalArgumentException("proxy can't be null");
        }
        if (clientIdentifier == null || clientIdentifier.isEmpty())
        {
            throw new IllegalArgumentException("clientIdentifier can't be null nor empty");
        }
        mTreatment = treatment;
        mSessionInfo = session;
        mCustomerInfo = customer;
        mExecutor = executor;
        mProxy = proxy;
        mClientIdentifier = clientIdentifier;
    }
    
    /**
     * Records the trigger unless the treatment is locked or can't trigger.
     * 
     * @throws MobileWeblabException if recording failed
     * 
     * @return the trigger result
     */
    private MobileWeblabTriggerResult recordTriggerImpl() throws MobileWeblabException
    {
        try {
            MobileWeblabTriggerResult result;
            // Log metric for if trigger was overridden
            if (mTreatment.isLocked())
            {
                // A locked treatment is checked first, so it never reaches the proxy regardless of
                // what canTrigger would say.
                result = MobileWeblabTriggerResult.OVERRIDDEN_LOCALLY;
                MobileWeblabMetricTask.logMetric("WeblabBaseRecordTriggerOverridenLocally", mClientIdentifier);
            }
            else if (!mTreatment.canTrigger()) 
            {
                result = MobileWeblabTriggerResult.OVERRIDDEN;
                // This outcome is added to a periodic counter by 1.0 rather than logged as a
                // single metric event.
                MobileWeblabMetricTask.incrementPeriodicMetric("WeblabBaseRecordTriggerOverriden", mClientIdentifier, 1.0);
            }
            else
            {
                // Only the directed id is carried into the CustomerInfo sent to the proxy.
                result = mProxy.recordTrigger(mTreatment, mSessionInfo, new CustomerInfo(mCustomerInfo.getDirectedId()));
                MobileWeblabMetricTask.logMetric("WeblabBaseRecordTriggerSuccess", mClientIdentifier);
            }
            return result;
        } catch (MobileWeblabException e) {
            // Only MobileWeblabException gets the failure metric, and rethrowing it makes the
            // future from recordTrigger complete with an ExecutionException wrapping it. Other
            // exceptions propagate without this metric.
            MobileWeblabMetricTask.logErrorMetric("WeblabBaseRecordTriggerFailure", e.getMessage(), mClientIdentifier);
            throw e;
        }
    }
    
    /**
     * <p>Records the trigger on the executor.</p>
     * 
     * <p>Returns a Future to determine if trigger succeeded or not.</p>
     * 
     * @throws RejectedExecutionException if the trigger task can't be scheduled
     */
    public Future<MobileWeblabTriggerResult> recordTrigger() throws RejectedExecutionException
    {
        // The work runs on an executor thread, so this returns at once; callers learn the trigger
        // outcome only from the future.
        Future<MobileWeblabTriggerResult> task = mExecutor.submit(
                new Callable<MobileWeblabTriggerResult>()
                {
                    @Override
                    public MobileWeblabTriggerResult call() throws MobileWeblabException {
                        return recordTriggerImpl();
                    }
                }
        );
        return task;
    }

    @Override
    public MobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger() throws RejectedExecutionException
    {
        // Arguments are evaluated left to right, so the trigger task is already submitted before
        // the result constructor checks for a null treatment. A rejected submit throws before any
        // result is built.
        return new MobileWeblabTreatmentAndTriggerResult(mTreatment.getTreatment(), recordTrigger());
    }
}
