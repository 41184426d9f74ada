// Stand-in (see CropImage): the cropper under the short names the app's code uses; b_2 is its
// ActivityResult.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;

public class d_2 extends CropImage {
    /** getActivityResult */
    public static b_2 a(Intent data) {
        ActivityResult result = CropImage.a(data);
        return result == null ? null : new b_2(result);
    }

    public static class b_2 extends ActivityResult {
        b_2(ActivityResult result) {
            super(result.b(), result.c());
        }
    }
}
