/*
 * Binds member profiles to profile_thumbnail cards in a RecyclerView. Each card shows the avatar,
 * the full name, the age with the handle, the online and verified icons, a new badge and a sex
 * icon. bindProfile shows the spinner and hides the avatar, then Picasso loads the photo and its
 * callback swaps the two back. A null or empty URL goes straight to the default picture. The new
 * badge compares each profile's creation value with the threshold from App.getNewProfilesSince().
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
import com.tortanor.app.app.App;
import com.tortanor.app.model.MemberProfile;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewProfileAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MemberProfile> profiles;

    public NewProfileAdapter(Context context, List<MemberProfile> profiles) {
        this.context = context;
        this.profiles = profiles;
    }

    public class NewProfileViewHolder extends RecyclerView.ViewHolder {
        public MaterialRippleLayout parent;
        public ImageView avatar;
        public TextView fullName;
        public TextView username;
        public ImageView onlineIcon;
        public ImageView icon;
        public ProgressBar progressBar;
        public ImageView newBadge;
        public ImageView sexIcon;

        public NewProfileViewHolder(View view) {
            super(view);
            parent = (MaterialRippleLayout) view.findViewById(R.id.parent);
            avatar = (ImageView) view.findViewById(R.id.profileImg);
            fullName = (TextView) view.findViewById(R.id.profileFullname);
            username = (TextView) view.findViewById(R.id.profileUsername);
            onlineIcon = (ImageView) view.findViewById(R.id.profileOnlineIcon);
            icon = (ImageView) view.findViewById(R.id.profileIcon);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            newBadge = (ImageView) view.findViewById(R.id.imageViewNew);
            sexIcon = (ImageView) view.findViewById(R.id.imageViewSex);
        }
    }

    public NewProfileViewHolder createNewProfileViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_thumbnail, parent, false);
        NewProfileViewHolder holder = new NewProfileViewHolder(view);
        return holder;
    }

    /**
     * Every visual state is set in both branches because holders are reused. Dropping an else
     * would leave a badge or icon from the card's previous profile.
     */
    public void bindProfile(NewProfileViewHolder holder, int position) {
        final MemberProfile _profile = profiles.get(position);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.avatar.setVisibility(View.GONE);
        if (_profile.getPhotoUrl() != null && _profile.getPhotoUrl().length() > 0) {
            final ImageView avatar = holder.avatar;
            final ProgressBar progressBar =  holder.progressBar;
            // The spinner stays until Picasso calls back. On error, the default photo replaces
            // whatever Picasso left in the view.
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
        // Age and handle share one line; for example, age 27 and username user1 give "27 @user1".
        holder.username.setText(_profile.getAge() + " @" + _profile.getUsername());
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
        // profiles created since the app's reference time get the "new" badge
        if (_profile.getCreateAt() >= App.getInstance().getNewProfilesSince()) {
            // The test is inclusive, so a creation value equal to the threshold still shows the
            // badge.
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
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
        // The cast holds because onCreateViewHolder only ever builds NewProfileViewHolder.
        NewProfileViewHolder profileHolder = (NewProfileViewHolder) holder;
        bindProfile(profileHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewProfileViewHolder(parent, viewType);
    }
}
