/*
 * Fetches states for a list of entity ids: a strategy splits them into batches, and the capability
 * runs on several batches at once on background threads, capped by both the strategy and half the
 * thread pool size. Each batch runs under a cloned event context whose notifier is wrapped in a
 * BatchStatesNotifier. That wrapper forwards every callback to the original notifier and then asks
 * the manager to start the next queued batch. A new handle call replaces the request id, queue and
 * context in the shared singleton, so callbacks from older batches stop pulling batches. Both
 * handle and notifyBatchComplete are synchronized on the singleton.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities.manager;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.capabilities.FetchEntityStateCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.startegy.IFetchStatesStrategy;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manager for handling fetch entity states of smart home entities
 * This class splits the entities into batches and fetches their states
 * with a limited number of parallel operations
 */

public class FetchEntityStatesManager {
    private static final SHLogger logger =
            new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
                    FetchEntityStatesManager.class.getSimpleName());

    /**
     * Integer half of CommonUtils.getThreadPoolSize(): a pool of 5 gives 2, and a pool of 1 gives
     * 0, in which case handle starts no batch.
     */
    private static final int MAX_POOL_SIZE = CommonUtils.getThreadPoolSize() / 2;

    private IFetchStatesStrategy mFetchStatesStrategy;
    /**
     * Current request id being processed by the presenter. This is used to ignore
     * requests for older request ids.
     */
    private String mCurrentRequestId;
    /**
     * Current event context. Used to keep track of notifier being set
     */
    private SmartHomeEventContext mCurrentEventContext;
    /**
     * Queue which stores batches to process
     */
    private ConcurrentLinkedQueue<List<String>> mCurrentBatches;

    /**
     * Read inside the background task when it runs, not when it is scheduled, so it reflects the
     * most recent handle call.
     */
    private FetchEntityStateCapability mCapability;

    private static FetchEntityStatesManager mInstance;

    /**
     * Synchronized lazy creation, so concurrent first calls still build a single instance.
     */
    public static synchronized FetchEntityStatesManager getInstance() {
        if (mInstance == null) {
            mInstance = new FetchEntityStatesManager();
        }
        return mInstance;
    }

    private FetchEntityStatesManager() {}

    /**
     * Entry point for processing fetch entity states of smart home entities
     *
     * @param eventContext        context holding the entity ids to fetch
     * @param fetchStatesStrategy strategy providing the batches and concurrency
     * @param capability          capability used to fetch each batch
     */
    synchronized public void handle(final SmartHomeEventContext eventContext,
                                    final IFetchStatesStrategy fetchStatesStrategy,
                                    final FetchEntityStateCapability capability) {

        // Every handle call overwrites all shared state; batches already running from an earlier
        // call keep their old request id, and that id no longer matches.
        mCapability = capability;
        mFetchStatesStrategy = fetchStatesStrategy;
        mCurrentRequestId = UUID.randomUUID().toString();
        mCurrentEventContext = eventContext;

        // 1. Get the batches from strategy
        List<String> entityIds = new ArrayList<>();
        // Absent data yields an empty list for the strategy; otherwise the data must be a List of
        // entity id strings.
        if (eventContext.getData() != null) {
            entityIds = (List<String>) eventContext.getData();
        }
        mCurrentBatches = mFetchStatesStrategy.getBatches(entityIds);

        // 2. process the batches parallely
        int maxConcurrentRequest = mFetchStatesStrategy.getMaxConcurrentRequestCount();
        // Takes the smaller of the strategy's count and MAX_POOL_SIZE: a strategy count of 4 with
        // a cap of 2 starts 2 batches now, and the rest wait in the queue.
        maxConcurrentRequest = maxConcurrentRequest >= MAX_POOL_SIZE ?
                MAX_POOL_SIZE : maxConcurrentRequest;
        // Stops early when there are fewer batches than the limit: 1 batch with a limit of 2
        // starts just one.
        for (int i = 0; i < maxConcurrentRequest && mCurrentBatches.size() > 0; i++) {
            // Taken from the shared context, not the clone, so each wrapper forwards to the
            // caller's notifier rather than to another wrapper.
            final SmartHomePresenterOpsNotifier requestNotifier =
                    mCurrentEventContext.getOperationNotifier();
            // The clone lets each batch carry its own data and notifier without changing the
            // shared context that later batches copy.
            final SmartHomeEventContext newEventContext = mCurrentEventContext.clone();
            final List<String> batchEntities = mCurrentBatches.poll();
            newEventContext.setData(batchEntities);
            final String batchId = UUID.randomUUID().toString();
            newEventContext.setOperationNotifier(new BatchStatesNotifier(this, mCurrentRequestId,
                    batchId, requestNotifier));
            logger.logi("handle", "Fetching states for [" + batchEntities.size() + "] entities. "
                    + "Batch id: [" + batchId + "], "
                    + "request id: [" + mCurrentRequestId + "]");
            getStatesWithCapability(newEventContext);
        }
    }

    /**
     * Extracts next set of entities from the current batch and fetches their states
     * @param requestId id of the request the completed batch belongs to
     * @param batchId   id of the completed batch
     */
    synchronized private void notifyBatchComplete(final String requestId, final String batchId) {
        logger.logi("notifyBatchComplete", "Fetch states complete for "
                + "Batch id: [" + batchId + "], "
                + "request id: [" + requestId + "]");
        // A mismatch means the callback comes from a batch of an earlier handle call, so it must
        // not take batches from the newer request's queue.
        if (!mCurrentRequestId.equals(requestId)) {
            // Stale request
            logger.logi("notifyBatchComplete", "Stale request, not processing subsequent batches");
            return;
        }

        // Each completion starts at most one new batch, so the queue drains as earlier batches
        // report back.
        if (mCurrentBatches.size() > 0) {
            List<String> batchEntities = mCurrentBatches.poll();
            final SmartHomePresenterOpsNotifier requestNotifier =
                    mCurrentEventContext.getOperationNotifier();
            final SmartHomeEventContext newEventContext = mCurrentEventContext.clone();
            newEventContext.setData(batchEntities);
            final String newBatchId = UUID.randomUUID().toString();
            newEventContext.setOperationNotifier(new BatchStatesNotifier(this, mCurrentRequestId,
                    newBatchId, requestNotifier));
            logger.logi("notifyBatchComplete", "Fetching states for [" + batchEntities.size() + "] "
                    + "entities. Batch id: [" + newBatchId + "], "
                    + "request id: [" + mCurrentRequestId + "]");
            getStatesWithCapability(newEventContext);
        }
    }

    private void getStatesWithCapability(final SmartHomeEventContext eventContext) {
        // The capability runs off the calling thread, so handle returns without waiting for any
        // fetch.
        CommonUtils.runOnBGThread(new Runnable() {
            @Override
            public void run() {
                mCapability.handle(eventContext);
            }
        });
    }

    private class BatchStatesNotifier implements SmartHomePresenterOpsNotifier {

        private FetchEntityStatesManager mManager;

        private String mRequestId;

        private String mBatchId;

        private SmartHomePresenterOpsNotifier mNotifier;

        BatchStatesNotifier(FetchEntityStatesManager manager,
                            String requestId,
                            String batchId,
                            SmartHomePresenterOpsNotifier notifier) {
            mManager = manager;
            mRequestId = requestId;
            mBatchId = batchId;
            mNotifier = notifier;
        }

        @Override
        public void onSuccess(SmartHomeEventContext eventContext) {
            logger.logi("onSuccess", " BatchId: [" + mBatchId
                    + "], RequestId: [" + mRequestId + "]");
            // The caller's notifier gets the result before the manager starts the next batch;
            // onFailure and onUpdate follow the same order, so an update also triggers the next
            // batch.
            mNotifier.onSuccess(eventContext);
            mManager.notifyBatchComplete(mRequestId, mBatchId);
        }

        @Override
        public void onFailure(SmartHomeEventContext eventContext) {
            logger.logi("onFailure", " BatchId: [" + mBatchId
                    + "], RequestId: [" + mRequestId + "]");
            mNotifier.onFailure(eventContext);
            mManager.notifyBatchComplete(mRequestId, mBatchId);
        }

        @Override
        public void onUpdate(SmartHomeEventContext eventContext) {
            logger.logi("onUpdate", " BatchId: [" + mBatchId
                    + "], RequestId: [" + mRequestId + "]");
            mNotifier.onUpdate(eventContext);
            mManager.notifyBatchComplete(mRequestId, mBatchId);
        }
    }
}
