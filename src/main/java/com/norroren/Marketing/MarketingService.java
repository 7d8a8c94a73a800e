package com.norroren.Marketing;

/**
 * The marketing backends MarketingManager can create. The engine names one in each per-service
 * call; MarketingServicesContainer keys its managers by it.
 */
public enum MarketingService {
    FIREBASE,
    APPSFLYER,
    FACEBOOK
}
