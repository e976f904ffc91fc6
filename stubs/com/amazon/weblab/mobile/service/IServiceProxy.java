/*
 * Stand-in for the experiment SDK's service access: asks the service for the treatments of
 * weblabs and records triggers.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.util.Collection;
import java.util.Map;

public interface IServiceProxy {
    /**
     * @return the assignments the service gives, by weblab name; weblabs it doesn't know are left
     *         out
     */
    Map<String, TreatmentAssignment> getTreatments(Collection<String> weblabs, SessionInfo session,
            CustomerInfo customer, String marketplaceId) throws MobileWeblabException;

    MobileWeblabTriggerResult recordTrigger(TreatmentAssignment treatment, SessionInfo session,
            CustomerInfo customer) throws MobileWeblabException;
}
