/*
 * Lets the user request a password reset email for the address they type. onCreate binds the back
 * row, the send button and the email field to this activity's listeners. A click on send runs
 * forgotPassword, which checks the field and then starts the reset request through the
 * firebaseAuth instance inherited from BaseActivity.
 */
package com.zenvevo.lime.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;

public class ForgotPasswordActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvSend;
    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is set before anything else because the validation helpers and the toast use
        // it as their context.
        mActivity = this;
        //Binding layout with its class.
        setContentView(R.layout.activity_forgot_password);

        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvSend = (TextView) findViewById(R.id.tvSend);
        etEmail = (EditText) findViewById(R.id.etEmail);

        llBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        etEmail.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base click handler runs first for every click; ids not matched below do nothing more
        // here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvSend:
                forgotPassword();
                break;
            case R.id.llBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Validation runs in two stages, emptiness first and then format. Only a non-empty,
     * well-formed address is sent a password reset link, and the screen closes.
     */
    private void forgotPassword() {
        boolean isValidate = CommonUtils.validateForEmpty(etEmail, mActivity, getString(R.string.pls_enter_email));
        if (isValidate) {
            // The format check runs only after the empty check passes, so an empty field gets the
            // empty-field message and never the format error as well.
            isValidate = CommonUtils.isValidEmail(etEmail.getText());
            if (!isValidate) {
                etEmail.setError(getString(R.string.pls_enter_valid_email));
                CommonUtils.requestFocus(etEmail, mActivity);
            }
        }
        if (isValidate) {
            // The request uses the field text exactly as typed.
            firebaseAuth.sendPasswordResetEmail(etEmail.getText().toString())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Toast.makeText(mActivity, task.isSuccessful() ? "Password reset link is sent to your email"
                                    : "Fails to send password reset link", Toast.LENGTH_SHORT).show();
                        }
                    });
            // The screen closes as soon as the request is started, without waiting for it; the
            // toast in onComplete reports success or failure once the task finishes.
            onBackPressed();
        }
    }
}
