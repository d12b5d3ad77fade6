/*
 * Contact screen with three tappable texts: one closes the screen, one opens a mail composer
 * addressed to the stored email with the app name as subject, and one opens the privacy-policy
 * address in a viewer app.
 */
package com.zenvevo.lime.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zenvevo.lime.R;

public class ContactUsActivity extends BaseActivity {
    private TextView tvCancel;
    private TextView tvPrivacyPolicy;
    private TextView tvMail;
    private String privacyPolicyUrl = "http://www.appsite.example/privacy-policy";
    private String email = "info@appsite.example";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        init();
        setListeners();
    }

    private void setListeners() {
        tvCancel.setOnClickListener(this);
        tvMail.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
    }

    void init() {
        tvCancel = findViewById(R.id.tvCancel);
        tvMail = findViewById(R.id.tvMail);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
    }

    @Override
    public void onClick(View view) {
        // The ids match the three views registered in setListeners; any other view does nothing.
        switch (view.getId()) {
            case R.id.tvCancel:
                onBackPressed();
                break;
            case R.id.tvMail:
                openMailClient();
                break;
            case R.id.tvPrivacyPolicy:
                openPrivacyPolicy();
                break;
        }

    }

    private void openMailClient() {
        // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick any app that can
        // send text. EXTRA_EMAIL takes an array even for one address.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email });
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, "Select Send Option"));
    }

    private void openPrivacyPolicy() {
        // ACTION_VIEW on the http Uri hands the page to whatever app handles web links.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(privacyPolicyUrl));
        startActivity(intent);
    }
}
