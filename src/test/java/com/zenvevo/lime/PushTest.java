/*
 * Robolectric tests of how LimeApp ties this device's OneSignal id to the signed-in user and sends
 * notifications. restartSignedIn reruns the application's onCreate, signs a new user in and idles,
 * after which the tests read that user's record.
 */
package com.zenvevo.lime;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.OneSignal;
import com.zenvevo.lime.core.LimeApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * This device's push id in the user's record, and notifications to other devices.
 */
public class PushTest extends AppHost {

    /**
     * The app starts again, and a user signs in before the device is heard to subscribe.
     */
    private static String restartSignedIn(boolean verified) {
        ((LimeApp) RuntimeEnvironment.getApplication()).onCreate();
        // A nanoTime address gives a new account on each run.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("push" + System.nanoTime() + "@lime.test", "secret1");
        if (verified) {
            // Only the verified case calls sendEmailVerification; the two tests show that the
            // record is written on this path and left absent otherwise.
            FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
        }
        // Lets the queued work from onCreate and sign-in finish before the record is read.
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void aVerifiedUsersRecordGetsThisDevicesIdOnSubscribing() {
        String uid = restartSignedIn(true);
        assertEquals(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId(), read("users/" + uid + "/apnsId"));
    }

    @Test
    public void anUnverifiedUsersRecordIsLeftAlone() {
        String uid = restartSignedIn(false);
        assertNull(read("users/" + uid));
    }

    @Test
    public void aNotificationGoesToTheOtherDevicesOnly() throws Exception {
        Activity activity = launch();
        String own = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        // The device's own id sits among other ids and an empty string.
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("a-device", own, "", "b-device"));
        LimeApp.postNotification(activity, "Title", "Text", ids);
        idle();
        // postNotification removes this device's own id from the caller's list in place, while the
        // empty string is kept.
        assertEquals(Arrays.asList("a-device", "", "b-device"), ids);
        assertEquals("Send Notification Success", ShadowToast.getTextOfLatestToast());

        // Once the own id is dropped, only an empty string and null are left, and the send reports
        // failure.
        LimeApp.postNotification(activity, "Title", "Text", new ArrayList<>(Arrays.asList(own, "", null)));
        idle();
        assertEquals("Send Notification Failed", ShadowToast.getTextOfLatestToast());
    }
}
