package com.mopub.common.logging;

/**
 * Stand-in for MoPub's logger: only the log levels the app configures.
 */
public class MoPubLog {
    public enum LogLevel {
        NONE,
        INFO
    }
}
