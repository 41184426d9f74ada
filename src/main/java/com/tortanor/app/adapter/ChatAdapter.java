/*
 * Binds chat messages to list rows. Each row layout holds a left item and a right item. getView
 * shows the right one for messages whose sender id equals the signed-in account's App id, and the
 * left one otherwise. It then fills the visible item's views, found by tag. A message with an
 * audio address shows a voice-note label that plays the audio on tap, and a message with an image
 * address shows that image.
 */
package com.tortanor.app.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.model.ChatMessage;

import java.util.ArrayList;

/**
 * The messages of a one-to-one chat: the account's own on the right, the other user's on the
 * left; each with its text, its image or a voice note to play.
 */
public class ChatAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<ChatMessage> messages;

    public ChatAdapter(Activity activity, ArrayList<ChatMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view keeps what the previous message set on it, so every view below is set on
        // each call, both sides' visibility included.
        if (view == null) view = activity.getLayoutInflater().inflate(R.layout.chat_message_item, parent, false);
        final ChatMessage message = messages.get(position);
        boolean mine = message.getFromUserId() == App.getInstance().getId();
        view.findViewById(R.id.leftItem).setVisibility(mine ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.rightItem).setVisibility(mine ? View.VISIBLE : View.GONE);
        // The text, time and image are looked up by tag inside the chosen side, so the same
        // lookups serve both sides.
        View item = view.findViewById(mine ? R.id.rightItem : R.id.leftItem);

        TextView text = (TextView) item.findViewWithTag("message");
        // A null or empty audio address means an ordinary message, whose text is rendered from
        // HTML.
        boolean audio = message.getAudioUrl() != null && message.getAudioUrl().length() > 0;
        text.setText(audio ? activity.getString(R.string.label_voice_note) : Html.fromHtml(message.getMessage(), Html.FROM_HTML_MODE_LEGACY));
        // The null listener for text messages clears one left by a recycled voice-note row.
        text.setOnClickListener(audio ? v -> play(message.getAudioUrl()) : null);
        ((TextView) item.findViewWithTag("timeAgo")).setText(message.getTimeAgo());

        ImageView image = (ImageView) item.findViewWithTag("image");
        // Hiding the image in the else branch keeps a recycled row from showing the picture of an
        // earlier message.
        if (message.getImgUrl() != null && message.getImgUrl().length() > 0) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(message.getImgUrl()).placeholder(R.drawable.ic_action_gallery).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        return view;
    }

    private void play(String url) {
        try {
            // Each tap creates a new player. It starts when the asynchronous preparation completes
            // and releases itself when playback ends. An exception from setDataSource is only
            // printed.
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(url);
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
