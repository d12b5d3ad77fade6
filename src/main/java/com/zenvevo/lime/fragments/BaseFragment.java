/*
 * Base for the app's fragments. In onCreate it takes the host activity, the Firebase storage and
 * database root references, the signed-in user and a spinning progress HUD, and subclasses then
 * use these through the protected fields. Subclasses must call super.onCreate before they touch
 * those fields. They can register themselves as click listeners and override onClick, whose base
 * version does nothing.
 */
package com.zenvevo.lime.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * This class for handle base functionality modularly & reusable
 * Most basic class for other fragments
 */

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity mActivity;
    protected FirebaseUser firebaseUser;
    protected FirebaseStorage storage;
    protected StorageReference storageRef;
    protected DatabaseReference mDatabase;
    protected KProgressHUD hud;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize all variable set here
        mActivity = getActivity();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // getCurrentUser returns null when nobody is signed in, so firebaseUser can be null.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        //Progress
        hud = KProgressHUD.create(mActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    }

    @Override
    public void onClick(View v) {

    }
}
