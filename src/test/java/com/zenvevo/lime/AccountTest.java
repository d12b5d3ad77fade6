/*
 * Drives the account screens with Robolectric, starting each time from the launcher activity.
 * AppHost empties the database and signs everyone out before each test. A test types into
 * EditTexts and clicks buttons, then checks four things: field errors, the latest toast, database
 * values read back with read, and the saved profile. follow checks which activity was started next
 * and opens it. Accounts are kept for the whole run, so any test that creates one first gets an
 * address from newEmail that no other test has used.
 */
package com.zenvevo.lime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.OneSignal;
import com.zenvevo.lime.activities.BaseActivity;
import com.zenvevo.lime.activities.CreatePublicProfileActivity;
import com.zenvevo.lime.activities.ForgotPasswordActivity;
import com.zenvevo.lime.activities.MainActivity;
import com.zenvevo.lime.activities.SignInActivity;
import com.zenvevo.lime.activities.SignUpActivity;
import com.zenvevo.lime.core.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up, the public profile after it, sign-in and the password reset.
 */
public class AccountTest extends AppHost {
    private static int accounts;

    private static String newEmail() {
        return "person" + (++accounts) + System.nanoTime() + "@lime.test";
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the error that the screen's validation set on the field, or null if it set none.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Each call launches a new welcome activity and reaches sign-up by clicking, as a user would.
     */
    private static SignUpActivity signUpScreen() throws Exception {
        Activity welcome = launch();
        click(welcome, R.id.tvSignUp);
        return follow(welcome, SignUpActivity.class);
    }

    /**
     * click idles the main looper, so the screen's listeners and database callbacks have finished
     * when this returns.
     */
    private static void fillSignUp(SignUpActivity signUp, String email, String confEmail, String password, String confPassword) {
        type(signUp, R.id.etEmail, email);
        type(signUp, R.id.etConfEmail, confEmail);
        type(signUp, R.id.etPassword, password);
        type(signUp, R.id.etConfPassword, confPassword);
        click(signUp, R.id.tvSignUpBottom);
    }

    /**
     * Returns the sign-in screen after submitting, so the caller can check its errors, toasts or
     * next started activity.
     */
    private static SignInActivity signIn(String email, String password) throws Exception {
        Activity welcome = launch();
        click(welcome, R.id.tvSignIn);
        SignInActivity signIn = follow(welcome, SignInActivity.class);
        type(signIn, R.id.etEmail, email);
        type(signIn, R.id.etPassword, password);
        click(signIn, R.id.tvLogin);
        return signIn;
    }

    @Test
    public void signUpShowsEachFieldsError() throws Exception {
        SignUpActivity signUp = signUpScreen();
        // With every field empty, each field shows its "enter" message rather than a format error.
        fillSignUp(signUp, "", "", "", "");
        assertEquals("Please enter your email", error(signUp, R.id.etEmail));
        assertEquals("Please enter your password", error(signUp, R.id.etPassword));

        // "12345" has five characters, one fewer than the six the password rule needs.
        fillSignUp(signUp, "not-an-email", "not-an-email", "12345", "12345");
        assertEquals("Please enter a valid email", error(signUp, R.id.etEmail));
        assertEquals("Password must be at least 6 characters", error(signUp, R.id.etPassword));

        // Each field is valid on its own, so only the two match checks fail.
        fillSignUp(signUp, "a@lime.test", "b@lime.test", "123456", "654321");
        assertEquals("Emails do not match", error(signUp, R.id.etConfEmail));
        assertEquals("Passwords do not match", error(signUp, R.id.etConfPassword));
        // None of the three failed attempts opened another screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signUpStoresTheUserAndOpensThePublicProfile() throws Exception {
        String email = newEmail();
        SignUpActivity signUp = signUpScreen();
        fillSignUp(signUp, email, email, "secret1", "secret1");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
        // A new record starts with the name "Your Name", which the public profile screen replaces.
        assertEquals("Your Name", read("users/" + uid + "/name"));
        assertEquals(email, read("users/" + uid + "/email"));
        // The saved profile's key is the uid, so later screens that read it find this record.
        assertEquals(uid, BaseActivity.getProfileData(signUp).getKey());
        // Sign-up finishes itself, so Back from the profile screen does not return to it.
        assertTrue(signUp.isFinishing());
        follow(signUp, CreatePublicProfileActivity.class);
    }

    @Test
    public void signUpWithAUsedEmailShowsWhy() throws Exception {
        String email = newEmail();
        // The account is created before the screen is used, so the screen's own sign-up fails on a
        // duplicate address. It quotes the address in a toast and stays open for another try.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        SignUpActivity signUp = signUpScreen();
        fillSignUp(signUp, email, email, "secret2", "secret2");
        assertEquals("An account already exists for " + email + ".", ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void publicProfileStoresNameAndPhotoThenSignInFollows() throws Exception {
        String email = newEmail();
        SignUpActivity signUp = signUpScreen();
        fillSignUp(signUp, email, email, "secret1", "secret1");
        CreatePublicProfileActivity profile = follow(signUp, CreatePublicProfileActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Saving with an empty name fails on the name field before any photo is chosen.
        click(profile, R.id.tvSave);
        assertEquals("Please enter your name", error(profile, R.id.etName));

        click(profile, R.id.tvChoosePhoto);
        // The pick request is answered with RESULT_OK and a file: Uri of a real 40x30 JPEG, so the
        // screen gets an image it can read.
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        type(profile, R.id.etName, "Ann Lee");
        click(profile, R.id.tvSave);

        assertEquals("Ann Lee", read("users/" + uid + "/name"));
        // The stored photoUrl parses to a Uri whose path is an existing file.
        String photoUrl = (String) read("users/" + uid + "/photoUrl");
        assertTrue(new File(Uri.parse(photoUrl).getPath()).isFile());
        assertEquals("Ann Lee", BaseActivity.getProfileData(profile).getName());
        // After the profile is saved, the next screen is sign-in, not the main tabs.
        follow(profile, SignInActivity.class);
    }

    @Test
    public void signInShowsEachFieldsError() throws Exception {
        SignInActivity signIn = signIn("", "");
        assertEquals("Please enter your email", error(signIn, R.id.etEmail));
        assertEquals("Please enter your password", error(signIn, R.id.etPassword));
        // "lime.test" has no @, so it fails the email check; the same screen is submitted again.
        type(signIn, R.id.etEmail, "lime.test");
        type(signIn, R.id.etPassword, "12345");
        click(signIn, R.id.tvLogin);
        assertEquals("Please enter a valid email", error(signIn, R.id.etEmail));
        assertEquals("Password must be at least 6 characters", error(signIn, R.id.etPassword));
    }

    @Test
    public void verifiedUserIsSignedInWithThisDevicesId() throws Exception {
        String email = newEmail();
        // The account is verified and signed out, and its record has no apnsId yet, so any apnsId
        // found later was written by sign-in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
        FirebaseAuth.getInstance().signOut();
        db("users/" + uid).setValue(map("name", "Ann", "email", email, "isAvailable", true));

        SignInActivity signIn = signIn(email, "secret1");
        // OneSignal's subscription user id is the device id that sign-in writes to the record and
        // to the saved profile.
        String deviceId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        assertEquals(deviceId, read("users/" + uid + "/apnsId"));
        assertEquals(uid, BaseActivity.getProfileData(signIn).getKey());
        assertEquals(deviceId, BaseActivity.getProfileData(signIn).getApnsId());
        // Sign-in sets the login flag that AppHost.signedIn also sets before AppHost.main follows
        // launch to MainActivity.
        assertTrue(CommonUtils.getBooleanPref(signIn, "sf_is_login", false));
        follow(signIn, MainActivity.class);
    }

    @Test
    public void unverifiedUserIsSentANewLink() throws Exception {
        String email = newEmail();
        // No verification mail is sent here, so sign-in stops at the dialog instead of going on.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();

        SignInActivity signIn = signIn(email, "secret1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_send_link).performClick();
        idle();
        assertEquals("Verification Email is sent to your email", ShadowToast.getTextOfLatestToast());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
        // After the link is sent, the login flag stays false, so the user is not taken as signed
        // in.
        assertFalse(CommonUtils.getBooleanPref(signIn, "sf_is_login", false));
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        // The right address with a wrong password gets the generic toast and opens nothing.
        SignInActivity signIn = signIn(email, "secret2");
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsAResetLinkToAValidAddress() throws Exception {
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // This empty attempt only gets the screen open; its field errors are not checked here.
        SignInActivity signIn = signIn("", "");
        click(signIn, R.id.tvForgotPassword);
        ForgotPasswordActivity forgot = follow(signIn, ForgotPasswordActivity.class);

        click(forgot, R.id.tvSend);
        assertEquals("Please enter your email", error(forgot, R.id.etEmail));
        type(forgot, R.id.etEmail, "nobody");
        click(forgot, R.id.tvSend);
        assertEquals("Please enter a valid email", error(forgot, R.id.etEmail));
        // Invalid addresses keep the screen open; only a valid address of an existing account
        // sends a link and finishes it.
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.etEmail, email);
        click(forgot, R.id.tvSend);
        assertEquals("Password reset link is sent to your email", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
    }
}
