/*
 * Renders a chat conversation in a ListView, one recycled row per ChatMessage from a list the
 * caller owns. Each row holds two layouts: a right-hand one for messages whose sender id matches
 * the signed-in user's id from App, and a left-hand one for everyone else; getView shows one and
 * hides the other. Child views are cached in a MessageViewHolder stored as the row's tag. Every
 * child is re-tagged with the current position on each bind, so listeners attached only once still
 * read the right message. Tapping a left-hand message writes an @mention into the field given
 * through setInputField, and long-pressing any message copies its text.
 */
package com.tortanor.app.module.communication.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;
import com.tortanor.app.ProfileActivity;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.communication.model.ChatMessage;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiTextView;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter implements AdConfig {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied, so getCount and getView read whatever it
     * holds at each call.
     */
    private List<ChatMessage> messages;

    ImageLoader imageLoader;
    /**
     * Optional; while it is null, tapping a message does nothing.
     */
    private EmojiEditText inputField;

    public ChatMessageAdapter(Activity activity, List<ChatMessage> messages) {
        imageLoader = App.getInstance().getImageLoader();
        this.activity = activity;
        this.messages = messages;
    }

    /**
     * The click handler reads this field on every tap, so it can be set or replaced at any time
     * after construction.
     */
    public void setInputField(EmojiEditText inputField) {
        this.inputField = inputField;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int location) {
        return messages.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id shifts when messages are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Obtained lazily from the activity on the first bind and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertViewTemp;
        MessageViewHolder messageViewHolder;

        if (convertView == null) {
            // Inflated with no parent, so the layout params of the XML root are not applied.
            convertViewTemp = inflater.inflate(R.layout.communication_chat_room_item_view, null);

            messageViewHolder = new MessageViewHolder();
            messageViewHolder.leftLayout = (LinearLayout) convertViewTemp.findViewById(R.id.leftItem);
            messageViewHolder.leftAvatar = (CircularImageView) convertViewTemp.findViewById(R.id.left_fromUser);
            messageViewHolder.leftUsername = (EmojiTextView) convertViewTemp.findViewById(R.id.left_username);
            messageViewHolder.leftMessage = (EmojiTextView) convertViewTemp.findViewById(R.id.left_message);
            messageViewHolder.leftTimeAgo = (TextView) convertViewTemp.findViewById(R.id.left_timeAgo);
            messageViewHolder.leftBubble = convertViewTemp.findViewById(R.id.left_bocadillo);

            messageViewHolder.rightLayout = (LinearLayout) convertViewTemp.findViewById(R.id.rightItem);
            messageViewHolder.rightMessage = (EmojiTextView) convertViewTemp.findViewById(R.id.right_message);
            messageViewHolder.rightTimeAgo = (TextView) convertViewTemp.findViewById(R.id.right_timeAgo);
            messageViewHolder.rightBubble = convertViewTemp.findViewById(R.id.right_bocadillo);

            convertViewTemp.setTag(messageViewHolder);
            ((MessageViewHolder) convertViewTemp.getTag()).leftAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    ChatMessage m = messages.get(position);

                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("profileId", m.getFromUserId());
                    activity.startActivity(intent);
                }
            });
        } else {
            convertViewTemp = convertView;
            messageViewHolder = (MessageViewHolder) convertView.getTag();
        }

        // Re-tagging happens on every bind, new or recycled, so the tags always match the current
        // position.
        messageViewHolder.leftLayout.setTag(position);
        messageViewHolder.leftAvatar.setTag(position);
        messageViewHolder.leftUsername.setTag(position);
        messageViewHolder.leftMessage.setTag(position);
        messageViewHolder.leftTimeAgo.setTag(position);
        messageViewHolder.leftBubble.setTag(position);

        messageViewHolder.rightLayout.setTag(position);
        messageViewHolder.rightMessage.setTag(position);
        messageViewHolder.rightTimeAgo.setTag(position);
        messageViewHolder.rightBubble.setTag(position);

        final ChatMessage message = messages.get(position);

        // The signed-in user's messages go on the right with no name or avatar; all other messages
        // go on the left.
        if (App.getInstance().getId() == message.getFromUserId()) {
            messageViewHolder.leftLayout.setVisibility(View.GONE);
            messageViewHolder.rightLayout.setVisibility(View.VISIBLE);

            // An empty body hides the text view, but the time stays visible.
            if (message.getMessage().length() > 0) {
                messageViewHolder.rightMessage.setVisibility(View.VISIBLE);
            } else {
                messageViewHolder.rightMessage.setVisibility(View.GONE);
            }

            // From API 24 the flagged overload is used; legacy mode is the zero flag, so the OR
            // gives compact mode. Older releases use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageViewHolder.rightMessage.setText(Html.fromHtml(message.getMessage(), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
            } else {
                messageViewHolder.rightMessage.setText(Html.fromHtml(message.getMessage()));
            }

            messageViewHolder.rightTimeAgo.setText(message.getTimeAgo());

            // Set on every bind so that a recycled row copies its current message rather than the
            // one it first showed.
            messageViewHolder.rightMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only <br> tags become line breaks; the raw string is copied, so any other
                    // markup is copied as literal text.
                    ClipData clip = ClipData.newPlainText("msg", message.getMessage().replaceAll("<br>", "\n"));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, activity.getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        } else {
            // Names longer than 15 characters are cut to 10 plus "...": a 16-character name shows
            // as 13 characters, while a 15-character name is shown whole.
            if (message.getFromUserUsername() != null && message.getFromUserUsername().length() > 15) {
                String username = message.getFromUserUsername().substring(0, 10) + "...";
                messageViewHolder.leftUsername.setText(username);
            } else {
                messageViewHolder.leftUsername.setText(message.getFromUserUsername());
            }

            // A verify value of 0 clears the drawables, so a recycled row does not keep another
            // sender's badge; any other value puts the verify icon to the right of the name.
            if (message.getFromUserVerify() == 0)
                messageViewHolder.leftUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            else
                messageViewHolder.leftUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, R.drawable.profile_verify_icon), null);

            messageViewHolder.rightLayout.setVisibility(View.GONE);
            messageViewHolder.leftLayout.setVisibility(View.VISIBLE);

            // A null or empty URL shows the default photo directly; otherwise Picasso shows the
            // default photo while loading and if the load fails.
            if (message.getFromUserPhotoUrl() != null && message.getFromUserPhotoUrl().length() > 0)
                Picasso.with(activity).load(message.getFromUserPhotoUrl()).placeholder(R.drawable.profile_default_photo).error(R.drawable.profile_default_photo).into(messageViewHolder.leftAvatar);
            else
                messageViewHolder.leftAvatar.setImageResource(R.drawable.profile_default_photo);

            if (message.getMessage().length() > 0) {
                messageViewHolder.leftMessage.setVisibility(View.VISIBLE);
            } else {
                messageViewHolder.leftMessage.setVisibility(View.GONE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageViewHolder.leftMessage.setText(Html.fromHtml(message.getMessage(), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
            } else {
                messageViewHolder.leftMessage.setText(Html.fromHtml(message.getMessage()));
            }

            messageViewHolder.leftTimeAgo.setText(message.getTimeAgo());

            messageViewHolder.leftMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("msg", message.getMessage().replaceAll("<br>", "\n"));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, activity.getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });

            // Tapping a message appends an @mention to the input field
            messageViewHolder.leftMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputField == null)
                        return;

                    // The mention name comes from the adapter item one position after the tapped
                    // row, read through the parent ListView rather than from this adapter's list.
                    ListView listView = (ListView) parent;
                    ChatMessage m = (ChatMessage) listView.getAdapter().getItem(position + 1);

                    if (m != null) {
                        String toUsername = m.getFromUserUsername();
                        // A name already mentioned anywhere in the field is not added again.
                        // Otherwise a space goes in front unless the text already ends with one:
                        // "hi" becomes "hi @bob ", "hi " becomes "hi @bob ", and an empty field
                        // becomes " @bob ".
                        if (!inputField.getText().toString().contains("@" + toUsername)) {
                            if (inputField.getText().length() > 0 && inputField.getText().toString().substring(inputField.getText().length() - 1).equals(" "))
                                inputField.append("@" + toUsername + " ");
                            else
                                inputField.append(" @" + toUsername + " ");
                        }
                    }
                }
            });

        }

        return convertViewTemp;
    }

    /**
     * Filled once when a row is inflated, so findViewById does not run again for recycled rows.
     */
    static class MessageViewHolder {
        public LinearLayout leftLayout;
        public CircularImageView leftAvatar;
        public EmojiTextView leftUsername;
        public EmojiTextView leftMessage;
        public TextView leftTimeAgo;
        public View leftBubble;

        public LinearLayout rightLayout;
        public EmojiTextView rightMessage;
        public TextView rightTimeAgo;
        public View rightBubble;
    }
}
