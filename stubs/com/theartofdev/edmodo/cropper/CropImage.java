// Stand-in for Android-Image-Cropper (no version is served by a registry): the crop screen
// (CropImageActivity) cuts the picked image to its centred square and returns it as a file.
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

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        String error = data.getStringExtra(EXTRA_ERROR);
        // Gives a new plain Exception holding only the message text, whereas the library hands
        // back the exception the crop raised.
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT), error == null ? null : new Exception(error));
    }

    public static class ActivityBuilder {
        private final Uri source;
        private CharSequence title;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class).putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_TITLE, title);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() { return uri; }

        public Exception getError() { return error; }
    }
}
