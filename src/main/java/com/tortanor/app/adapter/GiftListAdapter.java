/*
 * Fills a ListView with one row per gift, showing the sender's name, handle and photo, the
 * message, the time-ago text and the gift picture. getView reuses recycled rows through a
 * GiftViewHolder kept in the view's tag. It also tags each clickable view with its position, and
 * the click handlers read that tag to find the gift. Tapping the sender's photo or name opens
 * ProfileActivity for that sender. When the gift's recipient id equals the id held by App, a
 * remove icon appears, and tapping it passes the position to the OnIndexPickedListener.
 */
package com.tortanor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tortanor.app.ProfileActivity;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.model.GiftItem;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.request.OnIndexPickedListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.vanniktech.emoji.EmojiTextView;

import java.util.List;

public class GiftListAdapter extends BaseAdapter implements AdConfig {

    private Activity activity;
    private OnIndexPickedListener actionHandler;
    private LayoutInflater inflater;
    private List<GiftItem> gifts;

    // Imageloader to load image
    ImageLoader imageLoader = App.getInstance().getImageLoader();

    /**
     * Keeps the views of one row so that a recycled row does not need findViewById again.
     */
    static class GiftViewHolder {
        public ImageView giftImage;
        public TextView author;
        public TextView username;
        public EmojiTextView message;
        public TextView timeAgo;
        public ImageView actionIcon;
        public CircularImageView authorPhoto;
        /**
         * The gift-picture load this row last started, kept so that the next bind can cancel it.
         */
        public ImageLoader.ImageContainer giftRequest;

    }

    public GiftListAdapter(Activity activity, List<GiftItem> gifts, OnIndexPickedListener actionHandler) {
        this.activity = activity;
        this.gifts = gifts;
        this.actionHandler = actionHandler;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int location) {
        return gifts.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row position also serves as the id, so a gift's id changes whenever items before it
        // are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GiftViewHolder holder;

        // layout for the ListView
        if (inflater == null) {
            // Fetched on the first getView call and reused for every later row.
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.gift_list_row, null);

            holder = new GiftViewHolder();

            holder.giftImage = (ImageView) convertView.findViewById(R.id.itemImg);
            holder.author = (TextView) convertView.findViewById(R.id.itemAuthor);
            holder.username = (TextView) convertView.findViewById(R.id.itemUsername);
            holder.message = (EmojiTextView) convertView.findViewById(R.id.itemMessage);
            holder.timeAgo = (TextView) convertView.findViewById(R.id.itemTimeAgo);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.itemAction);
            holder.authorPhoto = (CircularImageView) convertView.findViewById(R.id.itemAuthorPhoto);

            convertView.setTag(holder);

        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        // Falls back to App's loader if the field initialiser gave null.
        if (imageLoader == null)
            imageLoader = App.getInstance().getImageLoader();

        // Tags are rewritten on every bind. This way a recycled row's click handlers read the
        // position of the gift it shows now, not the gift it showed before.
        holder.giftImage.setTag(position);
        holder.author.setTag(position);
        holder.username.setTag(position);
        holder.message.setTag(position);
        holder.timeAgo.setTag(position);
        holder.actionIcon.setTag(position);
        holder.authorPhoto.setTag(position);

        GiftItem item = gifts.get(position);

        // set author and content
        holder.author.setText(item.getFromUserFullname());
        holder.username.setText("@" + item.getFromUserUsername());
        // Verified senders get the badge at the end of the name. The else branch clears a badge
        // that a recycled row may still show from an earlier sender.
        if (item.getFromUserVerify() == 1) {
            holder.author.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.profile_verify_icon,0);
        } else {
            holder.author.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        // An empty photo URL shows the default picture without asking the loader. Otherwise the
        // default picture is used both while loading and on error.
        if (item.getFromUserPhotoUrl().length() != 0) {
            holder.authorPhoto.setVisibility(View.VISIBLE);
            imageLoader.get(item.getFromUserPhotoUrl(), ImageLoader.getImageListener(holder.authorPhoto,
                    R.drawable.profile_default_photo,
                    R.drawable.profile_default_photo));
        } else {
            holder.authorPhoto.setVisibility(View.VISIBLE);
            holder.authorPhoto.setImageResource(R.drawable.profile_default_photo);
        }

        holder.authorPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gift is looked up again from the tag at tap time, so the tap opens the
                // sender of the gift the row shows now.
                int position = (int) v.getTag();
                GiftItem item = (GiftItem) gifts.get(position);
                Intent profile = new Intent(activity, ProfileActivity.class);
                profile.putExtra("profileId", item.getFromUserId());
                activity.startActivity(profile);
            }
        });

        holder.author.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                GiftItem item = (GiftItem) gifts.get(position);
                Intent profile = new Intent(activity, ProfileActivity.class);
                profile.putExtra("profileId", item.getFromUserId());
                activity.startActivity(profile);
            }
        });


        // The remove icon only appears when the recipient id matches App's id. The listener
        // receives only the position.
        if (item.getToUserId() == App.getInstance().getId()) {
            holder.actionIcon.setImageResource(R.drawable.ic_action_remove);
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    actionHandler.onIndexPicked(position);
                }
            });
        } else {
            holder.actionIcon.setVisibility(View.GONE);
        }

        holder.timeAgo.setText(item.getTimeAgo());
        holder.timeAgo.setVisibility(View.VISIBLE);

        // Check if text has been inputted
        if (item.getMessage().length() > 0) {
            // Each <br> in the message is shown as a line break.
            holder.message.setText(item.getMessage().replaceAll("<br>","\n"));
            holder.message.setVisibility(View.VISIBLE);
        } else {
            holder.message.setVisibility(View.GONE);
        }

        // img_loading serves as both the placeholder and the error image. A reused row drops the
        // load of the gift it showed before, so that picture can't land on this one.
        if (holder.giftRequest != null) holder.giftRequest.cancelRequest();
        holder.giftRequest = imageLoader.get(item.getImgUrl(), ImageLoader.getImageListener(holder.giftImage,
                R.drawable.img_loading,
                R.drawable.img_loading));

        holder.giftImage.setVisibility(View.VISIBLE);

        return convertView;

    }
}
