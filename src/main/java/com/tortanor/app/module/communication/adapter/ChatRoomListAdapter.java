/*
 * Shows a drag-reorderable list of chat rooms, built on the draglistview DragItemAdapter. Each
 * item-list pair holds a stable id in its first value, and that id is also the room's index in
 * chats; the second value becomes the row view's tag. A bind fills in the avatar, name and unread
 * count and loads the room's notification switch from shared preferences. A tap on the switch
 * writes it back, and tapping the row opens the room in ChatRoomActivity. Rooms are looked up by
 * id rather than by position, so reordering rows does not change which room a row shows.
 */
package com.tortanor.app.module.communication.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.module.communication.ChatRoomActivity;
import com.tortanor.app.module.communication.ChatRoomListFragment;
import com.tortanor.app.module.communication.model.CommunicationTab;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class ChatRoomListAdapter extends DragItemAdapter {
    private int layoutId;
    private int dragHandleId;
    private boolean dragOnLongPress;

    private Activity activity;
    public ArrayList<CommunicationTab> chats;
    /**
     * Used only to reach the activity that starts the chat room screen.
     */
    ChatRoomListFragment host;

    public ChatRoomListAdapter(Activity activity, ChatRoomListFragment host, ArrayList<Pair<Long, String>> list, ArrayList<CommunicationTab> chats, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.activity = activity;
        this.host = host;
        this.chats = chats;

        this.layoutId = layoutId;
        this.dragHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;

        // Stable ids come from each pair's first value, so RecyclerView keeps a row's identity as
        // the row moves.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public long getItemId(int position) {
        return ((Pair<Long, String>) mItemList.get(position)).first;
    }

    public ChatRoomViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ChatRoomViewHolder(view);
    }

    public void bindHolder(final ChatRoomViewHolder holder, final int position) {
        // The drag library's own binding runs before the row's content is filled in.
        super.onBindViewHolder(holder, position);

        // Any failure here, such as an id outside chats, stops the bind and is printed instead of
        // thrown.
        try {
            String text = ((Pair<Long, String>) mItemList.get(position)).second;

            // Item ids are indexes into the chat list
            final CommunicationTab chat = chats.get((int) getItemId(position));

            Picasso.with(activity).load(chat.getUrlIcon()).placeholder(R.drawable.profile_default_photo).into(holder.avatar);

            holder.nameText.setText(chat.getName());

            String messagesCount;
            // Counts above 100 show as "+100": 150 gives "+100", while exactly 100 gives "100".
            if (chat.getNewMessageCount() > 100)
                messagesCount = "+100";
            else
                messagesCount = String.valueOf(chat.getNewMessageCount());

            holder.countText.setText(messagesCount);

            // Per-room key, for example "chat_7subscription" for room id 7; an unset key counts as
            // subscribed.
            String key = "chat_" + String.valueOf(chat.getId());
            String notificationPrefKey = key + "subscription";
            boolean notificationPref = App.getInstance().getPreferences().getBoolean(notificationPrefKey, true);
            chat.setSubscribed(notificationPref);

            // setChecked can fire the listener left on a recycled holder, so the count's
            // visibility is set explicitly from the switch state afterwards.
            holder.subscriptionSwitch.setChecked(chat.isSubscribed());

            if (holder.subscriptionSwitch.isChecked()) {
                holder.countText.setVisibility(View.VISIBLE);
            } else {
                holder.countText.setVisibility(View.GONE);
            }

            // This listener only mirrors the switch into the count's visibility. It also fires
            // when setChecked runs during a bind, which is why it writes no preferences.
            holder.subscriptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        holder.countText.setVisibility(View.VISIBLE);
                    } else {
                        holder.countText.setVisibility(View.GONE);
                    }
                }
            });

            // Saving happens here because click fires on user taps but not on setChecked during a
            // bind; commit writes synchronously.
            holder.subscriptionSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The row's own item id names its room, also after a drag moved the row.
                        CommunicationTab communicationTab = chats.get((int) holder.mItemId);

                        communicationTab.setSubscribed(holder.subscriptionSwitch.isChecked());
                        String key = "chat_" + String.valueOf(communicationTab.getId());
                        String notificationPrefKey = key + "subscription";
                        App.getInstance().getPreferences().edit().putBoolean(notificationPrefKey, holder.subscriptionSwitch.isChecked()).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The row view carries the pair's text, while each child carries the adapter position.
            holder.itemView.setTag(text);
            holder.avatar.setTag(position);
            holder.nameText.setTag(position);
            holder.countText.setTag(position);
            holder.subscriptionSwitch.setTag(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads pass to bindHolder, so rows bind the same way whichever holder type the
     * caller passes.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatRoomViewHolder viewHolder = (ChatRoomViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatRoomViewHolder viewHolder = (ChatRoomViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class ChatRoomViewHolder extends DragItemAdapter.ViewHolder {
        public CircularImageView avatar;
        public TextView nameText;
        public TextView countText;
        public Switch subscriptionSwitch;

        public ChatRoomViewHolder(final View itemView) {
            super(itemView, dragHandleId, dragOnLongPress);

            avatar = (CircularImageView) itemView.findViewById(R.id.chatIcon);
            nameText = (TextView) itemView.findViewById(R.id.chatName);
            countText = (TextView) itemView.findViewById(R.id.chatNewMessagesCount);
            subscriptionSwitch = (Switch) itemView.findViewById(R.id.switchMessageCount);
        }

        @Override
        public void onItemClicked(View view) {
            try {
                // Opens the room named by this row's item id and passes its id, its name and the
                // signed-in user's id as extras.
                Intent intent = new Intent(host.getActivity(), ChatRoomActivity.class);

                CommunicationTab chatRoom = chats.get((int) getItemId());
                int chatId = chatRoom.getId();
                String chatName = chatRoom.getName();

                intent.putExtra("chatId", chatId);
                intent.putExtra("chatName", chatName);
                intent.putExtra("profileId", App.getInstance().getId());

                host.getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            return true;
        }
    }
}
