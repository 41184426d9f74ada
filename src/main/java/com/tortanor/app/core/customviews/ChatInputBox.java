/*
 * A chat input bar that inflates its layout into itself and exposes the message field, emoji and
 * image controls, send button and recording panel as public fields. startTimer and stopTimer drive
 * the recording clock. startTimer records an uptime start and schedules a background task that,
 * once a second, adds the time since that start to accumulatedTime and posts the result as mm:ss
 * to the UI thread. stopTimer cancels the timer and resets the text to 00:00, vibrating only when
 * the text was not already 00:00.
 */
package com.tortanor.app.core.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortanor.app.R;
import com.vanniktech.emoji.EmojiEditText;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ChatInputBox extends RelativeLayout {
    RelativeLayout rootLayout;
    public LinearLayout chatContainer;
    public LinearLayout imageContainer;

    public AnimButton sendButton;

    public ImageView previewImg;
    public ImageView deleteImg;
    public ImageView emojiBtn;
    public EmojiEditText messageText;

    public View recordPanel;
    public View slideText;
    public float cancelThreshold = -1;
    public float slideThreshold = dpToPx(80F);

    public TextView recordingTimeText;

    Activity activity;
    public Timer timer;

    // Timer Variables
    public long startTime = 0;
    public long elapsedTime = 0;
    public long accumulatedTime = 0;
    public long totalTime = 0;

    public ChatInputBox(Context context) {
        super(context);
        // Must be an Activity, because the timer posts to runOnUiThread and vibrate asks it for
        // the vibrator service.
        activity = (Activity) context;
        initViews();
    }

    public ChatInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initViews();
    }

    public ChatInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        initViews();
    }

    public static int dpToPx(float dp) {
        return (int) Math.ceil(1 * dp);
    }

    private void initViews() {
        //Cargamos el XML de la View
        rootLayout = (RelativeLayout) inflate(getContext(), R.layout.chatinputbox, this);

        chatContainer = (LinearLayout) rootLayout.findViewById(R.id.chatContainer);
        imageContainer = (LinearLayout) rootLayout.findViewById(R.id.imageContainer);

        sendButton = (AnimButton) rootLayout.findViewById(R.id.animButtomSend);

        previewImg = (ImageView) rootLayout.findViewById(R.id.previewImg);
        deleteImg = (ImageView) rootLayout.findViewById(R.id.deleteImg);
        emojiBtn = (ImageView) rootLayout.findViewById(R.id.emojiBtn);
        messageText = (EmojiEditText) rootLayout.findViewById(R.id.messageText);

        recordPanel = rootLayout.findViewById(R.id.record_panel);
        slideText = rootLayout.findViewById(R.id.slideText);

        recordingTimeText = (TextView) rootLayout.findViewById(R.id.recording_time_text);

        TextView slideTextView = (TextView) rootLayout.findViewById(R.id.slideToCancelTextView);
        slideTextView.setText("Desliza para cancelar");
    }

    /**
     * Vibrates for 200 ms; any exception, such as a missing vibrate permission, is printed and
     * ignored so timing goes on.
     */
    private void vibrate() {
        try {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startTimer() {
        // uptimeMillis does not advance while the device is in deep sleep, so elapsed time
        // excludes that period.
        startTime = SystemClock.uptimeMillis();
        timer = new Timer();
        ElapsedTimerTask timerTask = new ElapsedTimerTask();
        // The first run comes after one second and then every second, so the text keeps its old
        // value for the first second.
        timer.schedule(timerTask, 1000, 1000);
        vibrate();
    }

    public void stopTimer() {
        if (timer != null)
            timer.cancel();

        // Once the text reads 00:00, further stops neither reset it nor vibrate.
        if (recordingTimeText != null && !recordingTimeText.getText().toString().equals("00:00")) {
            recordingTimeText.setText("00:00");
            vibrate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    class ElapsedTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own background thread, not on the UI thread.
            elapsedTime = SystemClock.uptimeMillis() - startTime;
            totalTime = accumulatedTime + elapsedTime;

            long seconds = TimeUnit.MILLISECONDS.toSeconds(totalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTime));
            // Minutes are taken modulo 60 and hours are dropped: 75,000 ms gives 01:15, and
            // 3,725,000 ms gives 62 minutes less 60 and 3725 seconds less 3720, so 02:05.
            final String hms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(totalTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalTime)),
                    TimeUnit.MILLISECONDS.toSeconds(totalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTime)));

            System.out.println(seconds + " hms " + hms);

            // Views may only be changed on the UI thread, so the text update is posted through the
            // activity; any exception there is ignored.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (recordingTimeText != null)
                            recordingTimeText.setText(hms);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
