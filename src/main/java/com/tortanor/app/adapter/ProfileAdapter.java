/*
 * Binds Profile objects to profile_thumbnail cards in a RecyclerView, showing the avatar, full
 * name, handle, online and verified icons and a sex icon. bindProfile shows the spinner and hides
 * the avatar until Picasso reports back, then shows the loaded photo or the default one. A null or
 * empty URL skips loading and goes straight to the default picture.
 */
package com.tortanor.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.tortanor.app.R;
import com.tortanor.app.model.Profile;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Profile> profiles;

    public ProfileAdapter(Context context, List<Profile> profiles) {
        this.context = context;
        this.profiles = profiles;
    }

    /**
     * Keeps the card's views. The layout's new-badge view is not looked up here, since this
     * adapter never shows it.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public MaterialRippleLayout parent;
        public ImageView avatar;
        public TextView fullName;
        public TextView username;
        public ImageView onlineIcon;
        public ImageView icon;
        public ProgressBar progressBar;
        public ImageView sexIcon;

        public ProfileViewHolder(View view) {
            super(view);
            parent = (MaterialRippleLayout) view.findViewById(R.id.parent);
            avatar = (ImageView) view.findViewById(R.id.profileImg);
            fullName = (TextView) view.findViewById(R.id.profileFullname);
            username = (TextView) view.findViewById(R.id.profileUsername);
            onlineIcon = (ImageView) view.findViewById(R.id.profileOnlineIcon);
            icon = (ImageView) view.findViewById(R.id.profileIcon);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            sexIcon = (ImageView) view.findViewById(R.id.imageViewSex);
        }
    }

    public ProfileViewHolder createProfileViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_thumbnail, parent, false);
        ProfileViewHolder holder = new ProfileViewHolder(view);
        return holder;
    }

    /**
     * Every state is set in both branches because holders are reused; a missing else would let
     * icons from the previous profile stay on the card.
     */
    public void bindProfile(ProfileViewHolder holder, int position) {
        final Profile _profile = profiles.get(position);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.avatar.setVisibility(View.GONE);
        if (_profile.getPhotoUrl() != null && _profile.getPhotoUrl().length() > 0) {
            final ImageView avatar = holder.avatar;
            final ProgressBar progressBar =  holder.progressBar;
            // The spinner stays until a callback runs. On error the default photo replaces
            // whatever Picasso left.
            Picasso.with(context).load(_profile.getPhotoUrl()).into(holder.avatar, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    avatar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    avatar.setVisibility(View.VISIBLE);
                    avatar.setImageResource(R.drawable.profile_default_photo);
                }
            });
        } else {
            // A load still pending for the profile this card showed before must not land here.
            Picasso.with(context).cancelRequest(holder.avatar);
            holder.progressBar.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar.setImageResource(R.drawable.profile_default_photo);
        }
        holder.fullName.setText(_profile.getFullname());
        // Only the handle is shown here, with an @ in front, so the username user1 shows as
        // "@user1".
        holder.username.setText("@" + _profile.getUsername());
        if (_profile.isOnline()) {
            holder.onlineIcon.setVisibility(View.VISIBLE);
        } else {
            holder.onlineIcon.setVisibility(View.GONE);
        }
        if (_profile.isVerified()) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // Sex 0 gets the male icon, and every other value gets the female icon.
        if (_profile.getSex() == 0) {
            holder.sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_profile_male));
        } else {
            holder.sexIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_profile_female));
        }

    }

    @Override
    public int getItemCount() {
        return this.profiles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds ProfileViewHolder.
        ProfileViewHolder profileHolder = (ProfileViewHolder) holder;
        bindProfile(profileHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProfileViewHolder(parent, viewType);
    }
}
