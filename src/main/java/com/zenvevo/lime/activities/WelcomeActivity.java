/*
 * Checks the saved sign-in flag before any layout is shown. When it is set, the app goes to
 * MainActivity and finishes this screen, so back does not return here; otherwise two buttons lead
 * to sign-in and sign-up.
 */
package com.zenvevo.lime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;

/**
 * The launcher. A signed-in user goes straight on to MainActivity; anyone else chooses Sign In or
 * Sign Up.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The return skips setContentView, so the view lookups below never run against a layout
        // that was not set.
        if (CommonUtils.getBooleanPref(mActivity, Constant.SF_IS_LOGIN, false)) {
            startActivity(new Intent(mActivity, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        TextView tvSignIn = (TextView) findViewById(R.id.tvSignIn);
        TextView tvSignUp = (TextView) findViewById(R.id.tvSignUp);
        tvSignIn.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvSignIn:
                // No finish here, so back from either screen returns to this one.
                startActivity(new Intent(mActivity, SignInActivity.class));
                break;
            case R.id.tvSignUp:
                startActivity(new Intent(mActivity, SignUpActivity.class));
                break;
        }
    }
}
