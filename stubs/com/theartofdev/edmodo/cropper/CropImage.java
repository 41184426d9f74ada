// Stand-in for Android-Image-Cropper (no version is served by a registry): the crop screen
// (CropImageActivity) cuts the picked image to its centred square and returns it as a file.
// Members are spelled as the app's code calls them: a(Uri) activity, a(Intent) result.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    /** activity(Uri) */
    public static ActivityBuilder a(Uri source) {
        return new ActivityBuilder(source);
    }

    public static ActivityBuilder activity(Uri source) {
        return a(source);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return a(data);
    }

    /** getActivityResult */
    public static ActivityResult a(Intent data) {
        if (data == null) return null;
        String error = data.getStringExtra(EXTRA_ERROR);
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT), error == null ? null : new Exception(error));
    }

    public static class ActivityBuilder {
        private final Uri source;
        private CharSequence title;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** setActivityTitle */
        public ActivityBuilder a(CharSequence title) {
            this.title = title;
            return this;
        }

        public Intent getIntent(Context context) {
            return a(context);
        }

        /** getIntent */
        public Intent a(Context context) {
            return new Intent(context, CropImageActivity.class).putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_TITLE, title);
        }

        /** start(Context, Fragment) */
        public void a(Context context, Fragment fragment) {
            fragment.startActivityForResult(a(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** getUri */
        public Uri b() { return uri; }

        /** getError */
        public Exception c() { return error; }
    }
}
