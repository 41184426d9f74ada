/*
 * Fills a notification row with the sender's name, the event text chosen by the item's type, the
 * time ago and the sender's photo. Rows are recycled, so the photo is set both when the item has
 * an address and when it has none.
 */
package com.tortanor.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tortanor.app.R;
import com.tortanor.app.model.NotificationItem;

import java.util.ArrayList;

/**
 * Notification rows: who, what happened (by type) and when.
 */
public class NotificationsAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<NotificationItem> items;

    public NotificationsAdapter(Activity activity, ArrayList<NotificationItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.notification_list_row, parent, false);
        }
        NotificationItem item = items.get(position);
        // notification_types is indexed by type: type 0 takes the array's first entry, type 1 the
        // second, and so on.
        String[] events = activity.getResources().getStringArray(R.array.notification_types);
        // A type at or past the array's length gives an empty event, so the row shows only the
        // name. For example, type 5 with a three-entry array yields "".
        String event = item.getType() < events.length ? events[item.getType()] : "";
        ((TextView) convertView.findViewById(R.id.notifyText)).setText(item.getFromUserFullname() + " " + event);
        ((TextView) convertView.findViewById(R.id.notifyTimeAgo)).setText(item.getTimeAgo());
        ImageView photo = (ImageView) convertView.findViewById(R.id.notifyAuthorPhoto);
        // An empty photo address takes the else branch and gets the default photo.
        if (item.getFromUserPhotoUrl().length() > 0) {
            Picasso.with(activity).load(item.getFromUserPhotoUrl()).placeholder(R.drawable.profile_default_photo).into(photo);
        } else {
            // A load still pending for the row this view showed before must not land here.
            Picasso.with(activity).cancelRequest(photo);
            // The default photo is set after the cancel, so no late load can replace it.
            photo.setImageResource(R.drawable.profile_default_photo);
        }
        return convertView;
    }
}
