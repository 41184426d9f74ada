// Stand-in for the SparkButton library (not served by any registry): a like button whose picture
// tells checked from unchecked; playAnimation() plays its (here: instant) animation.
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {
    private boolean checked;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(android.R.drawable.btn_star);
        setColorFilter(checked ? Color.rgb(233, 30, 99) : Color.GRAY);
    }

    public void playAnimation() {
        setChecked(checked);
    }
}
