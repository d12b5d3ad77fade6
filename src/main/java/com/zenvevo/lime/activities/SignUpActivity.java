/*
 * Registers a new account: the form is validated, a Firebase user is created, a verification email
 * is sent, and then a starting profile record is written before CreatePublicProfileActivity opens.
 * signUpUser() with no arguments checks the four fields and the network. The two-argument overload
 * runs the Firebase chain, and storeUserData() writes users/<uid> and the local profile, then
 * finishes this screen. The record's "email" field written here is what SignInActivity later
 * queries on.
 */
package com.zenvevo.lime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.models.User;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends BaseActivity {

    private TextView tvSignUp;
    private TextView tvSignUpBottom;
    private LinearLayout llBack;
    private EditText etEmail, etConfEmail, etPassword, etConfPassword;
    /**
     * Used as the photoUrl of every new user record until the user sets a picture.
     */
    private final String DEFAULT_IMAGE_URL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/YOUR_OBJECT_PATH?alt=media&token=YOUR_DOWNLOAD_TOKEN";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity ref init
        mActivity = this;

        //set layout view
        setContentView(R.layout.activity_sign_up);

        // set up views
        setUpViews();

    }



    /**
     * set up views
     */
    private void setUpViews() {

        // The ids belong to activity_sign_up, so setContentView must run before this method.
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvSignUp = (TextView) findViewById(R.id.tvSignUp);
        tvSignUpBottom = (TextView) findViewById(R.id.tvSignUpBottom);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etConfEmail = (EditText) findViewById(R.id.etConfEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfPassword = (EditText) findViewById(R.id.etConfPassword);


        // implement on click listener
        llBack.setOnClickListener(this);
        // Both the top and bottom sign-up buttons lead to the same validation method.
        tvSignUp.setOnClickListener(this);
        tvSignUpBottom.setOnClickListener(this);
        etEmail.setOnFocusChangeListener(this);

    }


    /**
     * implemented on view clicks
     * @param view
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {

            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.tvSignUp:

                // add new user
                signUpUser();
                break;

            case R.id.tvSignUpBottom:
                // add new user
                signUpUser();
                break;

        }


    }


    /**
     * Sign up a new user
     */
    private void signUpUser() {


        // All four fields get their empty check first, so each empty field shows its own error on
        // one tap.
        boolean isConfPasswordValid = CommonUtils.validateForEmpty(
                etConfPassword, mActivity, getString(R.string.pls_enter_password));

        boolean isPasswordValid = CommonUtils.validateForEmpty(
                etPassword, mActivity, getString(R.string.pls_enter_password));


        // Same 6-character minimum as sign-in, so "abc12" fails with password_length.
        if(isPasswordValid) {

            // if length less than 6 chars
            isPasswordValid = etPassword.getText().length() >= 6;

            if (!isPasswordValid) {

                etPassword.setError(getString(R.string.password_length));
                CommonUtils.requestFocus(etPassword, mActivity);

            }
        }

        // The match check runs only when both passwords are present and the main one is long
        // enough. "secret1" against "secret2" sets password_same on the confirm field.
        if(isConfPasswordValid && isPasswordValid){

            isConfPasswordValid = etPassword.getText().toString().equals(etConfPassword.getText().toString());

            if (!isConfPasswordValid) {

                etConfPassword.setError(getString(R.string.password_same));
                CommonUtils.requestFocus(etConfPassword, mActivity);
            }


        }


        // The email checks run even when a password check failed, so errors can appear on both
        // halves of the form at once.
        boolean isConfEmailValid = CommonUtils.validateForEmpty(
                etConfEmail, mActivity, getString(R.string.pls_enter_email));

        boolean isEmailValid = CommonUtils.validateForEmpty(
                etEmail, mActivity, getString(R.string.pls_enter_email));


        if(isEmailValid){

            isEmailValid  = CommonUtils.isValidEmail(etEmail.getText());

            if (!isEmailValid) {

                etEmail.setError(getString(R.string.pls_enter_valid_email));
                CommonUtils.requestFocus(etEmail, mActivity);
            }

        }

        if(isConfEmailValid && isEmailValid){
            isConfEmailValid = etEmail.getText().toString().equals(etConfEmail.getText().toString());

            if (!isConfEmailValid) {

                etConfEmail.setError(getString(R.string.email_same));
                CommonUtils.requestFocus(etConfEmail, mActivity);
            }
        }

        // All four flags must hold. Each confirm flag is true only if its field is non-empty and
        // matched its main field.
        if(isEmailValid && isConfEmailValid && isPasswordValid && isConfPasswordValid){

            // if internet is available

            if (CommonUtils.isInternetAvailable(mActivity)) {

                // hud stays up until the createUser callback, which dismisses it first on both
                // outcomes.
                hud.show();
                // sign up new user
                signUpUser(etEmail.getText().toString(), etPassword.getText().toString());

            } else {

                Toast.makeText(mActivity, getString(R.string.pls_check_internet), Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Sign up a new user
     */
    private void signUpUser(String email, String password) {

        // create user with email and password

        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        hud.dismiss();
                        // On success the new user is already signed in, so getCurrentUser returns
                        // the account just created.
                        if (task.isSuccessful()) {
                            // Sign up success, update UI with the new user's information
                            firebaseUser = firebaseAuth.getCurrentUser();

                            Toast.makeText(mActivity, "Authentication Success."+firebaseUser.getEmail(),
                                    Toast.LENGTH_SHORT).show();

                            //send verification link
                            firebaseUser.sendEmailVerification()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // The database record and the move to
                                            // CreatePublicProfileActivity happen only after the
                                            // verification email is accepted.
                                            if (task.isSuccessful()) {
                                                Log.d("TAG", "Email sent.");
                                                Toast.makeText(mActivity, "Verification Email is sent to your email", Toast.LENGTH_SHORT).show();
                                                //storeUserData and open Create Public Profile
                                                storeUserData(firebaseUser.getUid());

                                            }else
                                            {
                                                // If the email fails, the auth account exists but no
                                                // users/<uid> record is written and the screen stays
                                                // open.
                                                Toast.makeText(mActivity, "Fails to send verification Email", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                        } else {
                            // If sign up fails, display a message to the user.
                            Log.w("TAG", "createUserWithEmail:failure", task.getException());

                            // Shows Firebase's own error text when there is one, for example for a
                            // duplicate email, and falls back to a fixed message otherwise.
                            if (task.getException() != null) {
                                Toast.makeText(mActivity, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "Authentication failed.", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

    }

    /**
     * Writes the starting record under the auth uid, so that node key matches the uid that
     * SignInActivity later copies into User via setKey.
     */
    private void storeUserData(String uid) {
        Map<String, Object> userData = new HashMap<>();
        // The OneSignal id is read once here and can be null when the device has not yet
        // registered with OneSignal.
        String oneSignalUserId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        userData.put("apnsId", oneSignalUserId);
        userData.put("email", firebaseUser.getEmail());
        userData.put("isAvailable",true);
        userData.put("name", "Your Name");
        userData.put("photoUrl",DEFAULT_IMAGE_URL);
        // setValue replaces the whole users/<uid> node with these five fields, including the "Your
        // Name" and default photo placeholders.
        mDatabase.child(Constant.USERS).child(uid).setValue(userData);


        // The locally saved User carries only availability, email and key. Name, photo and apnsId
        // are not set on it here.
        User user = new User();
        user.setIsAvailable(true);
        user.setEmail(firebaseUser.getEmail());
        user.setKey(firebaseUser.getUid());
        saveProfileData(mActivity, user);
        // finish() after starting the profile screen keeps the sign-up form off the back stack.
        Intent intentCreatePublicProfile = new Intent(mActivity, CreatePublicProfileActivity.class);
        intentCreatePublicProfile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentCreatePublicProfile);
        finish();

    }
}
