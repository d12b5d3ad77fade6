package com.onesignal;

/**
 * Stand-in for OneSignal's observer of the same name (see OneSignal).
 */
public interface OSPermissionObserver {
    void onOSPermissionChanged(OSPermissionStateChanges stateChanges);
}
