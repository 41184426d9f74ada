/*
 * A recording panel view that inflates its layout into itself and keeps references to the panel,
 * elapsed-time text, slide hint and send button in public fields. It also sets the slide hint
 * text. Its constructors cast the context to Activity, so it must be created from an Activity or
 * the cast throws. The threshold and time fields are plain public values that this class only
 * initialises.
 */
package com.tortanor.app.core.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortanor.app.R;
import com.tortanor.app.listener.AdConfig;

public class AudioRecorderView extends RelativeLayout implements AdConfig {
    public View recordPanel;
    public TextView recordingTimeText;
    public View slideText;
    public float cancelThreshold = -1;
    public float slideThreshold = dpToPx(80F);

    // Internals
    RelativeLayout rootLayout;
    public AnimButton sendButton;

    Activity activity;

    // Time values
    public long sessionStart = 0;
    public long accumulatedTime = 0;
    public long elapsedTime = 0;
    public long totalTime = 0;

    public AudioRecorderView(Context context) {
        super(context);
        activity = (Activity) context;
        initViews();
    }

    public AudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initViews();
    }

    public AudioRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        initViews();
    }

    /**
     * Returns dp rounded up to a whole number, e.g. 80.0 gives 80 and 80.2 gives 81.
     */
    public static int dpToPx(float dp) {
        return (int) Math.ceil(1 * dp);
    }

    /**
     * Passing this view as root attaches the inflated layout here and returns this view itself,
     * which is why the cast to RelativeLayout holds.
     */
    private void initViews() {
        SetupHelper setup = new SetupHelper();

        // Inflate our main layout
        rootLayout = (RelativeLayout) inflate(getContext(), R.layout.audio_recorder_view, this);

        // Main Layout Elements
        recordPanel = findViewById(R.id.record_panel);

        recordingTimeText = (TextView) findViewById(R.id.recording_time_text);

        slideText = (View) findViewById(R.id.slideText);
        sendButton = (AnimButton) findViewById(R.id.chat_audio_send_button);

        TextView slideTextView = (TextView) findViewById(R.id.slideToCancelTextView);
        slideTextView.setText("Desliza para cancelar");
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    static class SetupHelper {
        public SetupHelper() {
        }
    }
}
