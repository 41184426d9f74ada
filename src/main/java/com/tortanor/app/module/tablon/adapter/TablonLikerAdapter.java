/*
 * Shows the users who liked a post, one row each with avatar and username, and tapping the avatar
 * opens that user's profile. The click listener is attached once when a row is inflated and finds
 * its user through the position tag rewritten on every bind, so recycled rows open the right
 * profile.
 */
package com.tortanor.app.module.tablon.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tortanor.app.ProfileActivity;
import com.tortanor.app.R;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.tablon.model.TablonLiker;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class TablonLikerAdapter extends BaseAdapter implements AdConfig {

	private AppCompatActivity context;
	private List<TablonLiker> likers;
	private LayoutInflater inflater;
	
	public TablonLikerAdapter(AppCompatActivity context,
            List<TablonLiker> items) {
        this.context = context;
        this.likers = items;
    }

	@Override
	public int getCount() {
		return likers.size();
	}

	@Override
	public Object getItem(int location) {
		return likers.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TablonLiker item = likers.get(position);
		final LikerViewHolder holder;
		
		// Created lazily on the first getView from the activity's layout inflater service.
		if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
 
        if (convertView == null) {
            
        	convertView = inflater.inflate(R.layout.tablon_liker_item, null);
            holder = new LikerViewHolder();  
            // The holder is tagged before its fields are filled; the tag holds the same object, so
            // later lookups still see the filled fields.
            convertView.setTag(holder);

            holder.userPhoto = (CircularImageView) convertView.findViewById(R.id.circularImageViewPhotoUser);

            holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (int) v.getTag();
                    TablonLiker it = likers.get(pos);
                    Intent profileIntent = new Intent(context, ProfileActivity.class);
                    // The liker's id is boxed as a Long so the profileId extra is stored as a long
                    // value.
                    profileIntent.putExtra("profileId", Long.valueOf(it.getId()));
                    context.startActivity(profileIntent);
                }
            });

            holder.loginLabel = (TextView) convertView.findViewById(R.id.textViewFromUserLogin);

        } else {
            holder = (LikerViewHolder) convertView.getTag();
        }
        
        
        // update the item view
        holder.userPhoto.setTag(position);
        holder.loginLabel.setTag(position);

        // An empty low-resolution photo URL falls back to the default profile drawable.
        if (item.getLowPhotoUrl().length() > 0) {
            Picasso.with(context).load(item.getLowPhotoUrl()).placeholder(R.drawable.profile_default_photo).into(holder.userPhoto);
        } else {
            Picasso.with(context).load(R.drawable.profile_default_photo).placeholder(R.drawable.profile_default_photo).into(holder.userPhoto);
        }
 
        holder.loginLabel.setText(item.getUsername());

		return convertView;
	}

    static class LikerViewHolder {
        CircularImageView userPhoto;
        TextView loginLabel;
    }
}
