// Bridge: Picasso under the short names the app's code uses. Picasso's RequestCreator is final,
// so t.a(...) hands back a small wrapper whose short members call the real ones.
package com.c.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** with */
    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** setIndicatorsEnabled */
    public void a(boolean enabled) {
        picasso.setIndicatorsEnabled(enabled);
    }

    public Creator a(String path) { return new Creator(picasso.load(path)); }
    public Creator a(int resourceId) { return new Creator(picasso.load(resourceId)); }
    public Creator a(Uri uri) { return new Creator(picasso.load(uri)); }
    public Creator a(File file) { return new Creator(picasso.load(file)); }

    /** Picasso.LoadedFrom */
    public enum d_2 { MEMORY, DISK, NETWORK }

    /** RequestCreator */
    public static class Creator {
        private final RequestCreator creator;

        Creator(RequestCreator creator) {
            this.creator = creator;
        }

        /** placeholder */
        public Creator a(int resId) { creator.placeholder(resId); return this; }

        /** error */
        public Creator b(int resId) { creator.error(resId); return this; }

        /** into */
        public void a(ImageView view) { creator.into(view); }

        /** memoryPolicy */
        public Creator a(p policy, p... more) {
            MemoryPolicy[] rest = new MemoryPolicy[more.length];
            for (int i = 0; i < more.length; i++) rest[i] = more[i].policy;
            creator.memoryPolicy(policy.policy, rest);
            return this;
        }

        /** transform */
        public Creator a(final ae transformation) {
            creator.transform(new Transformation() {
                @Override public Bitmap transform(Bitmap source) { return transformation.a(source); }
                @Override public String key() { return transformation.a(); }
            });
            return this;
        }

        /** into(Target); Picasso keeps targets weakly, as the caller's target object is kept. */
        public void a(final ac target) {
            Target bridge = new Target() {
                @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) { target.a(bitmap, d_2.valueOf(from.name())); }
                @Override public void onBitmapFailed(Drawable errorDrawable) { target.a(errorDrawable); }
                @Override public void onPrepareLoad(Drawable placeHolderDrawable) { target.b(placeHolderDrawable); }
            };
            targets.put(target, bridge);
            creator.into(bridge);
        }

        private static final java.util.Map<ac, Target> targets = new java.util.WeakHashMap<>();
    }
}
