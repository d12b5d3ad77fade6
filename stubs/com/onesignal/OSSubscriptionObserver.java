package com.onesignal;

/**
 * Stand-in for OneSignal's observer of the same name (see OneSignal).
 */
public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
