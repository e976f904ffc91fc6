/*
 * Strategy for splitting ids into fetch batches and limiting concurrent requests.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities.startegy;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public interface IFetchStatesStrategy {

    ConcurrentLinkedQueue<List<String>> getBatches(List<String> entityIds);

    int getMaxConcurrentRequestCount();
}
