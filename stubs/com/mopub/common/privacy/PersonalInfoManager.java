package com.mopub.common.privacy;

import android.util.Log;

/**
 * Stand-in for MoPub's consent manager. No consent server is reached: GDPR does not apply unless a
 * test sets gdprApplies, and a revocation is recorded here and logged.
 */
public class PersonalInfoManager {
    private Boolean gdprApplies = Boolean.FALSE;
    private boolean consentRevoked;

    public Boolean gdprApplies() {
        return gdprApplies;
    }

    public void revokeConsent() {
        consentRevoked = true;
        Log.i("MoPub", "consent revoked");
    }
}
