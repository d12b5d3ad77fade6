/*
 * Static helpers whose only state is the preference handles they store in Constant each time prefs
 * or editPrefs runs. The field helpers set an error and move focus. The picture helpers decode
 * with sampling, turn the image upright by its EXIF tag and save it as a JPEG in app storage, as
 * the profile screen does before an upload.
 */
package com.zenvevo.lime.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Field checks, the app's one SharedPreferences file, the common confirm dialog and picture files.
 */
public class CommonUtils {

    /**
     * Limit for the longer side after sampling.
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * True when the field holds text; otherwise the message becomes its error and it takes focus.
     */
    public static boolean validateForEmpty(EditText editText, Activity activity, String message) {
        // Trimming makes a field of spaces count as empty.
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(message);
            requestFocus(editText, activity);
            return false;
        }
        return true;
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null or empty input is rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void requestFocus(View view, Activity activity) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showKeyBoard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The app's one preference file, kept in Constant.m_sharedPreference.
     */
    private static SharedPreferences prefs(Context context) {
        // The handle is fetched again on each call and stored in Constant, so those fields always
        // hold the latest one.
        Constant.m_sharedPreference = context.getSharedPreferences(Constant.PACKAGE_NAME, Context.MODE_PRIVATE);
        return Constant.m_sharedPreference;
    }

    private static SharedPreferences.Editor editPrefs(Context context) {
        Constant.m_sharedPrefEditor = prefs(context).edit();
        return Constant.m_sharedPrefEditor;
    }

    public static void setStringSharedPref(Context context, String key, String value) {
        // apply writes to disk in the background; later reads in the same process see the new
        // value at once.
        editPrefs(context).putString(key, value).apply();
    }

    public static String getStringSharedPref(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        editPrefs(context).putBoolean(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /**
     * A confirm dialog: its confirm button reports which == 1 to the listener, its cancel 0.
     */
    public static void showIOSCommonDialog(Activity activity, String title, String message, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button's own which is replaced, so listeners only ever see 1 or 0.
                        listener.onClick(dialog, 1);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, 0);
                    }
                })
                .show();
    }

    public static void printLog(String tag, String message) {
        if (Constant.IS_DEBUG) {
            Log.d(tag, message);
        }
    }

    /**
     * Decodes the picture scaled down to at most MAX_IMAGE_SIDE a side and turned upright by its
     * EXIF orientation.
     */
    public static Bitmap handleSamplingAndRotationBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Halves until the longer side fits, using integer division. For 4032×3024: 4032/1 and
        // 4032/2 exceed 1024, 4032/4 = 1008 fits, so inSampleSize is 4 and the decode is about
        // 1008×756.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A failed decode becomes an IOException, so callers handle one exception type for both
        // this and save errors.
        if (bitmap == null) {
            throw new IOException("Not a picture: " + path);
        }

        int degrees;
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Normal, missing and mirrored orientations all return the bitmap unrotated.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 swaps width and height in the new bitmap; filtering smooths the
        // result. The original is then recycled.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }

    /**
     * Saves the picture as a JPEG in that folder of the app's files and returns its path.
     */
    public static String saveImage(Context context, Bitmap bitmap, String folder) throws IOException {
        File dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + Constant.simpleDateFormat2.format(new Date()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90. try-with-resources closes the stream even when compress or the write
            // throws, and the IOException reaches the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    public static void deleteFile(String path) {
        // A null path is ignored, and the result of delete is not checked.
        if (path != null) {
            new File(path).delete();
        }
    }
}
