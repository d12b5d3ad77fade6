/*
 * Signs a user in with email and password through Firebase Authentication, then loads the matching
 * profile from the realtime database and opens MainActivity. login() checks the form and the
 * network, signIn() runs the asynchronous chain (auth, email verification check, profile query,
 * push id update, saved preferences), and dialogToNotVerified() handles accounts whose email is
 * not yet verified. Shared inherited state links the steps: firebaseUser is set in signIn() and
 * read again when the dialog's send-link button is tapped, and hud is shown in login() and
 * dismissed on every exit path of the callbacks.
 */
package com.zenvevo.lime.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.models.User;
import com.onesignal.OneSignal;

import java.util.HashMap;

public class SignInActivity extends BaseActivity {

    private TextView tvForgotPassword;
    private TextView tvLogin;
    private LinearLayout llBack;
    private EditText etEmail;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mActivity is assigned before setUpViews() and any click, because every later Toast,
        // validation and Intent call passes it as the Context.
        super.onCreate(savedInstanceState);

        // activity ref init
        mActivity = this;

        //set layout view
        setContentView(R.layout.activity_sign_in);

        // set up views
        setUpViews();


    }


    /**
     * set up views
     */
    private void setUpViews() {

        // These lookups only work after setContentView(R.layout.activity_sign_in), because the ids
        // belong to that layout.
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvLogin= (TextView) findViewById(R.id.tvLogin);
        tvForgotPassword= (TextView) findViewById(R.id.tvForgotPassword);
        etEmail= (EditText) findViewById(R.id.etEmail);
        etPassword= (EditText) findViewById(R.id.etPassword);


        // implement on click listener
        llBack.setOnClickListener(this);
        // The activity itself is the listener, so every tap is routed through the onClick override
        // below.
        tvLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);


        // The keyboard opens on the email field as soon as the screen appears.
        CommonUtils.showKeyBoard(etEmail);
        etEmail.setOnFocusChangeListener(this);
    }


    /**
     * implemented on view clicks
     * @param view
     */
    @Override
    public void onClick(View view) {
        // BaseActivity's own click handling runs first, then the switch handles the ids of this
        // screen.
        super.onClick(view);

        switch (view.getId()) {

            case R.id.llBack:
                onBackPressed();
                break;


            // Validation, the network check and the Firebase call all begin from this one button.
            case R.id.tvLogin:

                // Sign In
                login();
                break;

            case R.id.tvForgotPassword:

                // open forgot password Activity
                startActivity(new Intent(mActivity, ForgotPasswordActivity.class));
                break;

        }


    }

    /**
     * login a valid user
     */
    private void login() {


        // A password that passes the empty check must also be at least 6 characters long, so
        // "abc12" (5 chars) gets the password_length error.
        boolean isPasswordValid = CommonUtils.validateForEmpty(
                etPassword, mActivity, getString(R.string.pls_enter_password));

        if(isPasswordValid) {

            // if length less than 6 chars
            isPasswordValid = etPassword.getText().length() >= 6;

            if (!isPasswordValid) {

                etPassword.setError(getString(R.string.password_length));
                CommonUtils.requestFocus(etPassword, mActivity);

            }
        }

        // The email is checked even when the password failed, so one tap can mark both fields.
        // Because the email check comes second, its requestFocus call is the last one made.
        boolean isEmailValid = CommonUtils.validateForEmpty(
                etEmail, mActivity, getString(R.string.pls_enter_email));

        if(isEmailValid){

            isEmailValid  = CommonUtils.isValidEmail(etEmail.getText());

            if (!isEmailValid) {

                etEmail.setError(getString(R.string.pls_enter_valid_email));
                CommonUtils.requestFocus(etEmail, mActivity);
            }

        }



        // Nothing reaches Firebase unless both fields pass. When the device is offline, only a
        // Toast is shown and hud is never shown.
        if(isEmailValid && isPasswordValid){

            // if internet is available

            if (CommonUtils.isInternetAvailable(mActivity)) {

                // From here on hud stays visible until one branch of the signIn callbacks
                // dismisses it.
                hud.show();
                // for sign in
                signIn(etEmail.getText().toString(), etPassword.getText().toString());

            } else {

                Toast.makeText(mActivity, getString(R.string.pls_check_internet), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * for sign in
     */
    private void signIn(String email, String password) {

        // sign in with email and password

        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Control runs through three gates in order: auth success, a non-null
                        // current user, then a verified email. Only after all three does the
                        // database query start.
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("TAG", "signInWithEmail:success");
                            // Stored in the inherited field rather than a local, because
                            // dialogToNotVerified's send-link button calls sendEmailVerification
                            // on it later.
                            firebaseUser = firebaseAuth.getCurrentUser();
                            if(firebaseUser != null)
                            {
                                // An unverified account never reaches the profile query,
                                // MainActivity or the login preference.
                                if(firebaseUser.isEmailVerified())
                                {
                                    //get user data from "users" child node matching the email
                                    mDatabase.child(Constant.USERS).orderByChild("email").equalTo(firebaseUser.getEmail())
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // The query matches on the stored "email" field, and
                                                    // saveProfileData runs once for each matching
                                                    // record. With no record there is no profile to
                                                    // save, so the user stays on this screen.
                                                    if (dataSnapshot.getChildrenCount() == 0) {
                                                        hud.dismiss();
                                                        Toast.makeText(mActivity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // Each record whose stored email equals the auth
                                                    // email is processed in turn. The last one handled
                                                    // is the final saveProfileData call before
                                                    // navigation.
                                                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {

                                                        User user = dsp.getValue(User.class);
                                                        user.setKey(dsp.getKey());

                                                        // Subscribes the device to OneSignal before reading
                                                        // its user id. When no id is available yet, the
                                                        // database write and setApnsId are skipped and the
                                                        // user keeps the apnsId already stored.
                                                        OneSignal.setSubscription(true);
                                                        String oneSignalUserId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
                                                        if (oneSignalUserId != null) {
                                                            HashMap<String, Object> data = new HashMap<String, Object>();
                                                            data.put("apnsId", oneSignalUserId);
                                                            // updateChildren changes only apnsId under
                                                            // users/<key>, so the record's other fields are left
                                                            // as they are.
                                                            mDatabase.child(Constant.USERS).child(user.getKey()).updateChildren(data);
                                                            user.setApnsId(oneSignalUserId);

                                                        }

                                                        //save profile data to shared preference
                                                        saveProfileData(mActivity, user);
                                                    }
                                                    hud.dismiss();
                                                    // The login flag is set only after at least one
                                                    // matching record was found, because the zero case
                                                    // returned earlier.
                                                    CommonUtils.setBooleanPref(mActivity, Constant.SF_IS_LOGIN, true);
                                                    Toast.makeText(mActivity, "Welcome "+firebaseUser.getEmail(), Toast.LENGTH_SHORT).show();
                                                    Intent intentMain = new Intent(mActivity, MainActivity.class);
                                                    // finish() removes this screen after MainActivity
                                                    // starts, so Back from MainActivity does not return
                                                    // to the sign-in form.
                                                    intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intentMain);
                                                    finish();
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    // A cancelled query only hides hud. No preference is
                                                    // set and the user stays on this screen.
                                                    hud.dismiss();

                                                }
                                            });
                                }else
                                {
                                    hud.dismiss();
                                    dialogToNotVerified();
                                }
                            }else
                            {
                                hud.dismiss();
                                Toast.makeText(mActivity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            // Failed auth covers wrong credentials and any other task exception.
                            // The exception is logged and the user sees only a generic Toast.
                            hud.dismiss();
                            // If sign in fails, display a message to the user.
                            Log.w("TAG", "signInWithEmail:failure", task.getException());
                            Toast.makeText(mActivity, "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * show dialog when user enter credential but doesn't Verify the email
     */
    private void dialogToNotVerified() {
        // The dialog uses the custom dialog_verify_email layout, so its two buttons are found in
        // the inflated view, not in the activity layout.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mActivity);
        View view = getLayoutInflater().inflate(R.layout.dialog_verify_email, null);
        alertbox.setView(view);
        final Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        final Button btn_send_link = (Button) view.findViewById(R.id.btn_send_link);
        // With cancelable false, Back and outside taps do nothing, so only btn_cancel or the
        // send-link result closes the dialog.
        alertbox.setCancelable(false);
        final AlertDialog alertDialog = alertbox.create();
        // A transparent window background lets the inflated layout's own shape and colour show
        // without the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });


        btn_send_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // send email verification link

                firebaseUser.sendEmailVerification()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                alertDialog.dismiss();

                                // The dialog is already closed at this point whatever the result,
                                // and the Toast reports whether Firebase sent the link.
                                if (task.isSuccessful()) {

                                    Toast.makeText(mActivity, "Verification Email is sent to your email", Toast.LENGTH_SHORT).show();

                                }else
                                {
                                    Toast.makeText(mActivity, "Fails to send verification Email", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });



            }
        });




        // The dialog is shown only when it is not already on screen.
        if(alertDialog != null && !alertDialog.isShowing()){
            alertDialog.show();
        }


    }




}
