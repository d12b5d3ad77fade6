package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the OneSignal push service, whose SDK can't get a device id here: init gives this
 * device an id and subscribes it, observers hear of that later on the main thread, and a posted
 * notification is answered here, for the players it names. Nothing leaves the machine.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public static class Builder {

        /**
         * Notifications are shown by nothing here, in focus or not.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        /**
         * Notifications can't be disabled here.
         */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /**
         * Nothing here shows a notification to open, so the handler is never called.
         */
        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            return this;
        }

        public void init() {
            if (userId == null) {
                userId = UUID.randomUUID().toString();
            }
            subscribed = true;
        }
    }

    private static String userId;
    private static boolean subscribed;
    private static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();
    private static final List<OSPermissionObserver> permissionObservers = new ArrayList<>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(userId, subscribed));
    }

    /**
     * Observers added after init hear that this device went from unsubscribed to subscribed.
     */
    public static void addSubscriptionObserver(final OSSubscriptionObserver observer) {
        subscriptionObservers.add(observer);
        if (userId != null) {
            final OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(
                    new OSSubscriptionState(userId, false), new OSSubscriptionState(userId, subscribed));
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    observer.onOSSubscriptionChanged(changes);
                }
            });
        }
    }

    public static void removeSubscriptionObserver(OSSubscriptionObserver observer) {
        subscriptionObservers.remove(observer);
    }

    /**
     * Observers added after init hear that notifications went from disabled to enabled.
     */
    public static void addPermissionObserver(final OSPermissionObserver observer) {
        permissionObservers.add(observer);
        if (userId != null) {
            final OSPermissionStateChanges changes = new OSPermissionStateChanges(
                    new OSPermissionState(false), new OSPermissionState(true));
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    observer.onOSPermissionChanged(changes);
                }
            });
        }
    }

    public static void removePermissionObserver(OSPermissionObserver observer) {
        permissionObservers.remove(observer);
    }

    public static void setSubscription(boolean enable) {
        if (userId == null || subscribed == enable) {
            return;
        }
        final OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(
                new OSSubscriptionState(userId, subscribed), new OSSubscriptionState(userId, enable));
        subscribed = enable;
        for (final OSSubscriptionObserver observer : new ArrayList<>(subscriptionObservers)) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    observer.onOSSubscriptionChanged(changes);
                }
            });
        }
    }

    /**
     * Nothing here shows a notification, so there is none to clear.
     */
    public static void clearOneSignalNotifications() {
    }

    /**
     * Succeeds with the number of recipients in include_player_ids; fails when there is none.
     */
    public static void postNotification(JSONObject notification, final PostNotificationResponseHandler handler) {
        JSONArray playerIds = notification.optJSONArray("include_player_ids");
        final int recipients = playerIds == null ? 0 : playerIds.length();
        onMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recipients > 0) {
                        handler.onSuccess(new JSONObject().put("id", UUID.randomUUID().toString()).put("recipients", recipients));
                    } else {
                        handler.onFailure(new JSONObject().put("errors", new JSONArray().put("No players to send to.")));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
