package com.mopub.nativeads;

/**
 * Stand-in for MoPub's native error codes. The stand-in network fills every request, so it reports
 * none.
 */
public enum NativeErrorCode {
}
