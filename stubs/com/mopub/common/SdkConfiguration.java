package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

/**
 * Stand-in for MoPub's SDK configuration. The stand-in SDK reaches no server and keeps no log, so
 * the ad unit and log level it is built with have nothing to configure.
 */
public class SdkConfiguration {

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
