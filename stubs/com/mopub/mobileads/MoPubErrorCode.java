package com.mopub.mobileads;

/**
 * Stand-in for MoPub's ad error codes: the one the app's custom event reports.
 */
public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR
}
