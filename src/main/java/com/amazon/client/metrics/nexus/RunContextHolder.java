package com.amazon.client.metrics.nexus;

/**
 * Hands context updates on to the run context that uploads read.
 */
class RunContextHolder {
    private final RunContext mRunContext;

    RunContextHolder(RunContext runContext) {
        mRunContext = runContext;
    }

    void updateContext(MutableContext mutableContext) {
        mRunContext.setMarketplaceId(mutableContext.getMarketplaceId());
    }
}
