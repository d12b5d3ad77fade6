/*
 * First step of creating a group: the user enters a name and picks a photo from the gallery or the
 * camera. Next then opens CreateGroupMemberActivity with the trimmed name and the photo's Uri.
 * Next stays disabled until both a name and a processed photo exist, and both the text watcher and
 * the photo results recheck this. Picking a photo first asks for storage and camera permissions if
 * they are missing. Request codes tie the steps together: 100 for permissions, 1001 gallery, 1002
 * camera and 201 the member screen, whose result this screen passes on before finishing.
 */
package com.zenvevo.lime.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevo.lime.R;
import com.zenvevo.lime.core.CommonUtils;
import com.zenvevo.lime.core.Constant;
import com.zenvevo.lime.core.FileUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class CreateGroupActivity extends BaseActivity {
    private EditText etGroupName;
    private ImageView ivBack;
    /**
     * Uri of the resampled copy sent as the group image; Next is enabled only once it is set.
     */
    private Uri fileUri;
    /**
     * Where the camera is asked to write; fileUri takes the photo only once one is taken.
     */
    private Uri cameraUri;
    private CircleImageView ivProfile;
    private TextView tvChangeGroupPhoto;
    private TextView tvNext;
    private final int PERMISSION_ALL = 100;
    /**
     * Order matters: onRequestPermissionsResult reads storage at index 0 and camera at index 1.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_create_group);
        init();
        setListeners();
    }

    private void setListeners() {
        ivBack.setOnClickListener(this);
    }

    void init() {
        ivBack = findViewById(R.id.ivBack);
        ivProfile = findViewById(R.id.ivProfile);
        tvChangeGroupPhoto = findViewById(R.id.tvChangeGroupPhoto);
        etGroupName = findViewById(R.id.etGroupName);
        tvNext = findViewById(R.id.tvNext);
        tvChangeGroupPhoto.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        etGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables Next only for a non-empty name plus a photo. Spaces alone count as a
                // name here, while the click also runs validateForEmpty before leaving.
                if (s.length() > 0) {
                    if (fileUri != null) {
                        tvNext.setEnabled(true);
                        tvNext.setTextColor(ContextCompat.getColor(mActivity, R.color.colorTextGreen));
                    } else {
                        tvNext.setEnabled(false);
                        tvNext.setTextColor(ContextCompat.getColor(mActivity, R.color.colorDarkGray));
                    }
                } else {
                    tvNext.setEnabled(false);
                    tvNext.setTextColor(ContextCompat.getColor(mActivity, R.color.colorDarkGray));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvNext:
                if (fileUri != null) {
                    if (CommonUtils.validateForEmpty(etGroupName, mActivity, "Please Choose A Name For Your Group!")) {
                        Intent intent = new Intent(mActivity, CreateGroupMemberActivity.class);
                        intent.putExtra("name", etGroupName.getText().toString().trim());
                        intent.putExtra("image", fileUri);
                        // Request code 201 marks the member screen's result in onActivityResult.
                        startActivityForResult(intent, 201);
                    }
                } else {
                    Toast.makeText(mActivity, "Please Choose A Photo For Your Group", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvChangeGroupPhoto:
                // With both permissions held the dialog opens at once; otherwise it opens from
                // onRequestPermissionsResult once both are granted.
                if (!hasPermissions(mActivity, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(mActivity, PERMISSIONS, PERMISSION_ALL);
                } else
                    selectImage();
                break;
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true, as it also does for a
     * null context or array. Otherwise it returns false at the first permission not granted.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void selectImage() {
        final CharSequence[] options = {"Choose from Gallery", "Take Photo", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text, so a label change must be made in both
                // places.
                if (options[item].equals("Take Photo")) {
                    openCamera();
                } else if (options[item].equals("Choose from Gallery")) {
                    openGallery();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 1001);
    }

    /**
     * Inserts an empty MediaStore entry to get a content Uri for the camera app to write into.
     * cameraUri keeps that Uri until the result arrives. The millisecond timestamp gives each shot
     * its own title.
     */
    private void openCamera() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator
                + mActivity.getPackageName());

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        String title = "Lime_IMG_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        cameraUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        CommonUtils.printLog("TAG", "outputFileUri intent" + cameraUri);
        // With EXTRA_OUTPUT the camera writes the full photo to cameraUri and the result Intent
        // need not carry it, which is why the camera branch reads cameraUri rather than data.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(takePictureIntent, 1002);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both storage and camera must be granted. The request code is not checked, and an empty
        // result, as from a cancelled request, shows the toast.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        } else {
            Toast.makeText(mActivity, "Please grant permission to change group image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK photo result is ignored, so a cancelled pick leaves the previous photo in
        // place.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 1002) {
                    // The photo is resampled and rotated, then saved as a copy. fileUri takes the
                    // copy's file Uri, and the camera's original file is deleted.
                    String realPath = FileUtils.getPath(mActivity, cameraUri);
                    Bitmap finalBitmap = CommonUtils.handleSamplingAndRotationBitmap(realPath);
                    ivProfile.setImageBitmap(finalBitmap);
                    String path = CommonUtils.saveImage(mActivity, finalBitmap, Constant.SalesmanImages);
                    fileUri = FileUtils.getUri(new File(path));
                    CommonUtils.deleteFile(realPath);
                    // Enables Next only when a name is already typed; otherwise the text watcher
                    // enables it later.
                    if (!TextUtils.isEmpty(etGroupName.getText())) {
                        tvNext.setEnabled(true);
                        tvNext.setTextColor(ContextCompat.getColor(mActivity, R.color.colorTextGreen));
                    }
                } else if (requestCode == 1001) {
                    fileUri = data.getData();
                    Bitmap finalBitmap = CommonUtils.handleSamplingAndRotationBitmap(FileUtils.getPath(mActivity, fileUri));
                    ivProfile.setImageBitmap(finalBitmap);
                    String path = CommonUtils.saveImage(mActivity, finalBitmap, Constant.SalesmanImages);
                    fileUri = FileUtils.getUri(new File(path));
                    if (!TextUtils.isEmpty(etGroupName.getText())) {
                        tvNext.setEnabled(true);
                        tvNext.setTextColor(ContextCompat.getColor(mActivity, R.color.colorTextGreen));
                    }
                } else if (requestCode == 201) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (Exception ex) {

            }
        } else {
            // Any other result from the member screen also closes this screen, reporting
            // RESULT_CANCELED.
            if (requestCode == 201) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
