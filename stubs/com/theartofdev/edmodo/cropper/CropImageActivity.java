// Stand-in for Android-Image-Cropper's crop screen (see CropImage): cuts the source image to its
// centred square, writes it as a JPEG in the cache and returns its file Uri, or code 204 with
// the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE));
        Intent result = new Intent();
        try {
            Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) throw new IllegalArgumentException("No image at " + source);
            // The square is fixed here, unlike the library's crop screen, where the user moves and
            // sizes the crop window before confirming.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, String.valueOf(e.getMessage())));
        }
        finish();
    }
}
