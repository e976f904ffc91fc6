/*
 * Splits a list of entity ids into batches for state fetches and reports how many requests may run
 * at once. The first batch holds at most five ids so it can return early, and later batches hold
 * ten, with a shorter tail for the rest. Batches come back in a ConcurrentLinkedQueue so several
 * workers can poll them.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities.startegy;

import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FetchStatesBatchStrategy implements IFetchStatesStrategy {

    private final static int FIRST_BATCH_SIZE = 5;

    private final static int BATCH_SIZE = 10;

    /**
     * Computed once when the class loads and rounded down by integer division, so a pool size of 1
     * gives 0.
     */
    private final static int POOL_SIZE = CommonUtils.getThreadPoolSize() / 2;

    @Override
    public ConcurrentLinkedQueue<List<String>> getBatches(List<String> entityIds) {
        // Example with 23 ids: the first batch is ids 0–4, then 5–14, and the tail is 15–22,
        // giving sizes 5, 10 and 8. An empty list gives an empty queue.
        int start = 0;
        ConcurrentLinkedQueue<List<String>> batches = new ConcurrentLinkedQueue<>();
        if (entityIds.size() != 0) {
            List<String> firstBatch = new ArrayList<>();
            if (entityIds.size() > FIRST_BATCH_SIZE) {
                // The first batch here, and the tail batch below, are subList views backed by the
                // caller's list, so that list must not be structurally changed while they are in
                // use.
                firstBatch = entityIds.subList(0, FIRST_BATCH_SIZE);
            } else {
                firstBatch.addAll(entityIds);
            }
            batches.add(firstBatch);
            // With fewer than five ids, start now exceeds the size, so the loop and the tail check
            // both skip and one batch results.
            start = FIRST_BATCH_SIZE;
            while (start + BATCH_SIZE <= entityIds.size()) {
                List<String> newBatch = new ArrayList<>();
                newBatch.addAll(entityIds.subList(start, start + BATCH_SIZE));
                batches.add(newBatch);
                start += BATCH_SIZE;
            }
            if (start < entityIds.size()) {
                batches.add(entityIds.subList(start, entityIds.size()));
            }
        }
        return batches;
    }

    @Override
    public int getMaxConcurrentRequestCount() { return POOL_SIZE; }
}
