// Stand-in for MobTech's MobSDK (not served by any registry): records whether the user accepted the privacy policy.
package com.mob;

public final class MobSDK {

    private static volatile Boolean policyGranted;

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }
}
