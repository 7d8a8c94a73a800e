/*
 * Maps each marketing service type to its manager through a HashMap, so a type holds at most one
 * manager. Put replaces an earlier entry, Get returns null for an absent type, and GetAll returns
 * the map's live values view.
 */
package com.norroren.Marketing;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class MarketingServicesContainer {

    private final Map<MarketingService, BaseServiceManager> mServices;

    public MarketingServicesContainer() {
        mServices = new HashMap<>();
    }

    public void Put(MarketingService serviceType, BaseServiceManager value) {
        mServices.put(serviceType, value);
    }

    public BaseServiceManager Get(MarketingService serviceType) {
        return mServices.get(serviceType);
    }

    public Collection<BaseServiceManager> GetAll() {
        return mServices.values();
    }
}
