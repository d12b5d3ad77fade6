/*
 * Sets up the process: it installs multidex before onCreate, turns on Firebase offline persistence
 * with the whole database kept synced, and starts OneSignal with three listeners. When the device
 * goes from unsubscribed to subscribed and a user with a verified email is signed in, the
 * subscription observer writes the device's OneSignal id into that user's record. The static
 * postNotification sends a push to a list of OneSignal ids, minus this device, and reports the
 * outcome with a toast. The observers are added in onCreate and removed in onTerminate.
 */
package com.zenvevo.lime.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSPermissionObserver;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimeApp extends Application {

    /**
     * Read in onCreate, and again when the device subscribes, so a user who signed in after the
     * start is seen.
     */
    private FirebaseUser firebaseUser;

    /**
     * Fires on each subscription change. Only the unsubscribed-to-subscribed transition writes
     * data; the reverse only logs.
     */
    OSSubscriptionObserver osSubscriptionObserver = new OSSubscriptionObserver() {

        @Override
        public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {

            if (!stateChanges.getFrom().getSubscribed() && stateChanges.getTo().getSubscribed()) {
                // User subscribed for OneSignal push notifications.
                Log.d("Notification", "Subscribed for OneSignal push notifications!");

                // Fetched again because a user may have signed in after onCreate. The field is
                // overwritten with this value, even when it is null.
                firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null && firebaseUser.isEmailVerified()) {
                    String userId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
                    HashMap<String, Object> userData = new HashMap<>();
                    userData.put("apnsId", userId);
                    // updateChildren merges apnsId into users/<uid> without replacing the user's
                    // other fields.
                    FirebaseDatabase.getInstance().getReference().child(Constant.USERS).child(firebaseUser.getUid())
                            .updateChildren(userData);
                }

            } else if (stateChanges.getFrom().getSubscribed() && !stateChanges.getTo().getSubscribed()) {
                // User unsubscribed from OneSignal push notifications.
                Log.d("Notification", "Unsubscribed for OneSignal push notifications!");
            }
        }
    };

    /**
     * Only logs whether notification permission is now enabled and changes no state.
     */
    OSPermissionObserver osPermissionObserver =  new OSPermissionObserver() {
        @Override
        public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {
            if (stateChanges.getTo().getEnabled()) {
                Log.d("Notification", "Thanks for accepting notifications!");
            } else {
                Log.d("Notification", "Notifications not accepted. You can turn them on later under your iOS settings.");
            }
        }
    };

    /**
     * Logs the tapped notification's payload as JSON and does nothing else.
     */
    OneSignal.NotificationOpenedHandler notificationOpenedHandler = new OneSignal.NotificationOpenedHandler() {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            Log.d("notificationData", result.toJSONObject().toString());
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // by the time onCreate touches Firebase and OneSignal.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase throws if persistence is enabled after the database instance has been used, so
        // this call has to come before getReference on the next line.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // Keeping the root reference synced caches the entire database locally.
        FirebaseDatabase.getInstance().getReference().keepSynced(true);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built with no detections, which replaces any policy set before.
        StrictMode.setVmPolicy(builder.build());

        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(notificationOpenedHandler)
                .init();

        OneSignal.addSubscriptionObserver(osSubscriptionObserver);
        OneSignal.addPermissionObserver(osPermissionObserver);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        OneSignal.removeSubscriptionObserver(osSubscriptionObserver);
        OneSignal.removePermissionObserver(osPermissionObserver);
    }

    /**
     * The context must be an Activity because both callbacks post their toast through
     * runOnUiThread. subscriptionIds is changed in place, so the caller's own list loses this
     * device's id.
     */
    public static void postNotification(final Activity context, String notificationTitle, String notificationContent, ArrayList<String> subscriptionIds) {

        OneSignal.clearOneSignalNotifications();

        String userId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        // remove drops only the first match, so if the device's id appears twice, the second copy
        // is still sent to.
        if(subscriptionIds.contains(userId))
        {
            subscriptionIds.remove(userId);
        }

        JSONObject notificationContentJson = new JSONObject();

        try {

            // Produces {headings:{en:title}, contents:{en:content}, include_player_ids:[...]},
            // with English as the only language.
            JSONObject jsonHeading = new JSONObject();
            jsonHeading.put("en", notificationTitle);
            notificationContentJson.put("headings", jsonHeading);

            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put("en", notificationContent);
            notificationContentJson.put("contents", jsonMsg);

            JSONArray jsonIds = new JSONArray();
            // Null and empty ids are skipped, so [a, null, "", b] becomes [a, b]. If every id is
            // dropped, the request is still posted with an empty array.
            for(int jsonIdsI=0; jsonIdsI<subscriptionIds.size(); jsonIdsI++) {
                if(subscriptionIds.get(jsonIdsI) != null && !subscriptionIds.get(jsonIdsI).equals("")) {
                    jsonIds.put(subscriptionIds.get(jsonIdsI));
                }
            }
            notificationContentJson.put("include_player_ids", jsonIds);

            // Each callback switches to the activity's UI thread before logging and showing its
            // toast.
            OneSignal.postNotification(notificationContentJson, new OneSignal.PostNotificationResponseHandler() {
                @Override
                public void onSuccess(final JSONObject response) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("Notification", "Success");
                            Log.d("Notification", response.toString());
                            Toast.makeText(context, "Send Notification Success", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailure(final JSONObject response) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("Notification", "Fail");
                            Log.d("Notification", response.toString());
                            Toast.makeText(context, "Send Notification Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

        } catch (JSONException e) {
            // A JSON error only prints its stack trace. Nothing is posted and the caller is not
            // told.
            e.printStackTrace();
        }
    }
}
