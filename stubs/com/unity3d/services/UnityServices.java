/*
 * Stand-in for Unity Ads / Monetization (com.unity3d, not served here): errors of the ads service; the
 * stand-in reports none.
 */
package com.unity3d.services;

public final class UnityServices {
    public enum UnityServicesError {
    }

    private UnityServices() {
    }
}
