/*
 * Lets a newly registered user set a display name and optionally pick a gallery photo. The photo
 * is prepared into a local JPEG whose Uri is kept in fileUri. Save checks the name, uploads the
 * photo only when fileUri is set, then writes the name and any photo URL to the user's database
 * node and to the saved profile before moving to SignInActivity.
 */
package com.zenvevo.lime.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.core.FileUtils;
import com.zenvevo.lime.models.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * After sign-up: the user's public name and an optional photo from the gallery replace the
 * placeholders in users/<uid>. Sign-in follows, since the email must be verified first.
 */
public class CreatePublicProfileActivity extends BaseActivity {

    private CircleImageView ivProfile;
    private EditText etName;
    /**
     * Null until a picked photo has been prepared and saved; saveProfile uploads only when it is
     * set.
     */
    private Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_create_public_profile);

        ivProfile = (CircleImageView) findViewById(R.id.ivProfile);
        etName = (EditText) findViewById(R.id.etName);
        TextView tvChoosePhoto = (TextView) findViewById(R.id.tvChoosePhoto);
        TextView tvSave = (TextView) findViewById(R.id.tvSave);
        tvChoosePhoto.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        etName.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvChoosePhoto:
                // Request code 1001 is the one onActivityResult matches.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);
                break;
            case R.id.tvSave:
                saveProfile();
                break;
        }
    }

    /**
     * The picked photo is prepared as CreateGroupActivity prepares a group photo: resampled,
     * turned upright and saved as a copy, which is what gets stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick leaves any earlier photo and fileUri as they were.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            try {
                Bitmap finalBitmap = CommonUtils.handleSamplingAndRotationBitmap(FileUtils.getPath(mActivity, data.getData()));
                ivProfile.setImageBitmap(finalBitmap);
                // Each pick writes a new timestamped file under the app's PROFILE_IMAGE folder,
                // and that copy is what gets uploaded.
                fileUri = FileUtils.getUri(new File(CommonUtils.saveImage(mActivity, finalBitmap, Constant.PROFILE_IMAGE)));
            } catch (IOException e) {
                Toast.makeText(mActivity, "Please choose another photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveProfile() {
        if (!CommonUtils.validateForEmpty(etName, mActivity, "Please enter your name")) {
            return;
        }
        // The saved profile supplies the key that names both the storage file and the database
        // node.
        final User user = getProfileData(mActivity);
        hud.show();
        if (fileUri == null) {
            storeProfile(user, null);
            return;
        }
        uploadPhoto(Constant.PROFILE_IMAGE + "/" + user.getKey() + ".jpg", fileUri, new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    storeProfile(user, task.getResult().toString());
                } else {
                    // The user stays on this screen and can press Save again.
                    hud.dismiss();
                    Toast.makeText(mActivity, "Photo upload failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Merges the name (and the photo's URL, when one was stored) into users/<key> and the saved
     * profile, then opens SignInActivity.
     */
    private void storeProfile(User user, String photoUrl) {
        // Only these keys are sent, so a save without a new photo leaves any stored photoUrl as it
        // is.
        HashMap<String, Object> userData = new HashMap<>();
        userData.put("name", etName.getText().toString().trim());
        user.setName(etName.getText().toString().trim());
        if (photoUrl != null) {
            userData.put("photoUrl", photoUrl);
            user.setPhotoUrl(photoUrl);
        }
        mDatabase.child(Constant.USERS).child(user.getKey()).updateChildren(userData);
        // The local profile is updated to match, so later getProfileData calls see the new name
        // and photo.
        saveProfileData(mActivity, user);
        hud.dismiss();
        Intent intentSignIn = new Intent(mActivity, SignInActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above SignInActivity when one is already
        // in the back stack.
        intentSignIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentSignIn);
        finish();
    }
}
