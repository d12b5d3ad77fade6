package com.onesignal;

/**
 * Stand-in for OneSignal's permission state (see OneSignal).
 */
public class OSPermissionState {
    private final boolean enabled;

    OSPermissionState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
