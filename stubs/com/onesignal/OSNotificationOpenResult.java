package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for OneSignal's opened-notification result (see OneSignal): the notification's
 * payload.
 */
public class OSNotificationOpenResult {
    private final JSONObject payload;

    OSNotificationOpenResult(JSONObject payload) {
        this.payload = payload;
    }

    public JSONObject toJSONObject() {
        return payload;
    }
}
