/*
 * Lists TablonComment rows in a ListView, using one of two row layouts picked once in the
 * constructor. getView inflates a row only when there is none to reuse. It keeps the row's views
 * in a ViewHolder stored in the row's tag and attaches the click listeners only then. Every bind
 * writes the current position into the child views' tags, and the listeners read it back to find
 * their item, so a reused row acts on the item it now shows. Like, delete and report each post the
 * account id, access token and item ids to the server through App's request queue. A successful
 * delete removes the item from the shared list and refreshes the list.
 */
package com.tortanor.app.module.tablon.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tortanor.app.ProfileActivity;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.tablon.dialog.CommentLikesDialog;
import com.tortanor.app.module.tablon.model.TablonComment;
import com.tortanor.app.request.JsonObjectRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.vanniktech.emoji.EmojiTextView;
import com.varunest.sparkbutton.SparkButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list and activity are held by reference. A delete changes the caller's list in place.
 */
public class TablonAdapter extends BaseAdapter implements AdConfig {
    private AppCompatActivity activity;
    private List<TablonComment> items;
    private LayoutInflater inflater;

    /**
     * After construction this holds a layout resource id, not the raw type passed in.
     */
    private int itemLayout = 0;

    public TablonAdapter(AppCompatActivity activity, List<TablonComment> items, int type) {
        this.activity = activity;
        this.items = items;
        itemLayout = type;
        // Type 0 picks the post layout and any other value picks the comment layout. Later code
        // compares against R.layout.tablon_item to know which views exist.
        itemLayout = type == 0 ? R.layout.tablon_item : R.layout.tablon_item_comment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when an item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TablonComment currentItem = items.get(position);
        ViewHolder holder;

        // The inflater is fetched from the activity on the first bind and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);

            // The holder is final so the like listener can reach this same row's count view.
            final ViewHolder newHolder = new ViewHolder();
            holder = newHolder;

            holder.userPhoto = (CircularImageView) convertView
                    .findViewById(R.id.imageViewUserPhoto);
            holder.username = (TextView) convertView
                    .findViewById(R.id.textViewUsername);
            holder.timeAgo = (TextView) convertView
                    .findViewById(R.id.textViewTimeAgo);
            holder.favoritesCount = (TextView) convertView
                    .findViewById(R.id.textViewFovoritesCount);
            holder.deleteButton = (ImageView) convertView
                    .findViewById(R.id.imageViewDelete);

            holder.text = (EmojiTextView) convertView
                    .findViewById(R.id.textViewTablonText);
            holder.likeButton = (SparkButton) convertView
                    .findViewById(R.id.sparkButtonLike);
            holder.likeIcon = (ImageView) convertView
                    .findViewById(R.id.imageViewShowLike);

            // Views that belong to only one layout are looked up only for that layout. In the
            // other layout they stay null in the holder. Both layouts have the report button.
            if(itemLayout == R.layout.tablon_item) {
                holder.reportButton = (ImageView) convertView
                        .findViewById(R.id.imageViewReport);
                holder.categoryName = (TextView) convertView
                        .findViewById(R.id.textViewCategoryName);
                holder.commentsCount = (TextView) convertView
                        .findViewById(R.id.textViewCommenstCount);
                holder.tablonImage = (ImageView) convertView
                        .findViewById(R.id.imageViewTablonImg);
                holder.commentIcon = (ImageView) convertView
                        .findViewById(R.id.imageViewComment);
            } else {
                holder.reportButton = (ImageView) convertView
                        .findViewById(R.id.imageViewReport);
            }

            convertView.setTag(holder);

            // Listeners are attached once per inflated row. Each one finds its item through the
            // position tag set further down at every bind.
            holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    TablonComment tablonItem = items.get(position);

                    // The profile opens when the commenter is not the post's author, or is the
                    // author and the post is not anonymous. Example: user 7 commenting on their
                    // own post with anonym 1 gets no reaction to the tap.
                    if(tablonItem.getCommentFromUserId() != tablonItem.getTablonFromUserId()){
                        Intent i = new Intent(activity, ProfileActivity.class);
                        i.putExtra("profileId", Long.valueOf(tablonItem.getCommentFromUserId()));
                        activity.startActivity(i);
                    } else {
                        if(tablonItem.getTablonIsAnonym() != 1){
                            Intent i = new Intent(activity, ProfileActivity.class);
                            i.putExtra("profileId", Long.valueOf(tablonItem.getCommentFromUserId()));
                            activity.startActivity(i);
                        }
                    }
                }
            });

            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    TablonComment tablonItem = items.get(position);

                    Bundle arguments = new Bundle();
                    // The comment id is passed as an int argument to the likes dialog.
                    arguments.putInt("idComment", tablonItem.getCommentId());

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    CommentLikesDialog dialogFragment = CommentLikesDialog.newInstance(arguments);
                    dialogFragment.a(fragmentManager, "tablon_search_dialog_fragment");
                }
            });
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    final TablonComment tablonItem = items.get(position);

                    final SparkButton buttonLike = (SparkButton)view;
                    // The count view is taken from the holder of the row this listener was
                    // attached to.
                    final TextView likeCount = newHolder.favoritesCount;

                    // When offline, the tap sends nothing and the button is not updated.
                    if(App.getInstance().isConnected()){
                        // method 1 = POST
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/v1412/method/tablon.commentLike.inc.php", null
                                , new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    boolean isError = response.getBoolean("error");
                                    if(!isError){
                                        // The server's count and like state are stored in the
                                        // item, so later binds show them.
                                        tablonItem.setLikesCount(response.getInt("likesCount"));
                                        tablonItem.setMyLike(response.getBoolean("myLike"));

                                        likeCount.setText(String.valueOf(response.getInt("likesCount")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // In finally, the animation plays and the checked state comes
                                    // from the item, even when the reply has error true or fails
                                    // to parse. In that case myLike is unchanged and the button
                                    // returns to its stored state.
                                    buttonLike.playAnimation();
                                    if(tablonItem.isMyLike())
                                        buttonLike.setChecked(true);
                                    else buttonLike.setChecked(false);
                                }
                            }
                        }, new Response.ErrorListener() {
                            // A network failure leaves the item and button as they were.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("accountId", Long.toString(App.getInstance().getId()));
                                params.put("accessToken", App.getInstance().getAccessToken());
                                // Likes are keyed by the comment id alone.
                                params.put("itemId", Long.toString(tablonItem.getCommentId()));

                                return params;
                            }
                        };

                        App.getInstance().prepareRequest(request);
                        App.getInstance().addToRequestQueue(request);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    final TablonComment tablonItem = items.get(position);

                    // Deletion only proceeds after the user confirms with OK. Cancel just
                    // dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setTitle("Eliminar Tablon");
                    builder.setMessage("Estás seguro de querer borrar tu tablón?");
                    builder.setIcon(android.R.drawable.ic_delete);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Connectivity is checked when OK is pressed, and nothing is sent when
                            // offline.
                            if(App.getInstance().isConnected()){
                                // method 1 = POST
                                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/v1412/method/tablon.commentDelete.inc.php", null
                                        , new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            boolean isError = response.getBoolean("error");
                                            if(!isError){
                                                // The item is removed by object rather than by
                                                // position, so the right one goes even if positions
                                                // changed while the request was pending.
                                                // notifyDataSetChanged then rebinds the rows, which
                                                // refreshes every position tag.
                                                items.remove(tablonItem);
                                                notifyDataSetChanged();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("accountId", Long.toString(App.getInstance().getId()));
                                        params.put("accessToken", App.getInstance().getAccessToken());
                                        // A delete sends both the post id and the comment id.
                                        params.put("tablonId", Long.toString(tablonItem.getTablonId()));
                                        params.put("itemId", Long.toString(tablonItem.getCommentId()));

                                        return params;
                                    }
                                };

                                App.getInstance().prepareRequest(request);
                                App.getInstance().addToRequestQueue(request);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create();
                    builder.show();
                }
            });
            holder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    final TablonComment tablonItem = items.get(position);

                    if (App.getInstance().isConnected()) {
                        // method 1 = POST
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/v1412/method/tablon.commentReport.inc.php", null
                                , new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Nothing is done with the reply beyond reading its error
                                    // flag. A missing flag is only logged.
                                    response.getBoolean("error");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("accountId", Long.toString(App.getInstance().getId()));
                                params.put("accessToken", App.getInstance().getAccessToken());
                                params.put("itemId", Long.toString(tablonItem.getCommentId()));

                                return params;
                            }
                        };

                        App.getInstance().prepareRequest(request);
                        App.getInstance().addToRequestQueue(request);
                    }
                }
            });
        } else {
            // A reused row already has its listeners, so only the tags and contents below are
            // refreshed.
            holder = (ViewHolder) convertView.getTag();
        }

        // The tags must be rewritten on every bind, because the listeners read them to find their
        // item.
        holder.userPhoto.setTag(position);
        holder.username.setTag(position);
        holder.timeAgo.setTag(position);
        holder.favoritesCount.setTag(position);
        holder.deleteButton.setTag(position);

        holder.text.setTag(position);

        holder.likeButton.setTag(position);
        holder.likeIcon.setTag(position);

        // The post-only views exist only in tablon_item. For the comment layout they are null in
        // the holder.
        if(itemLayout == R.layout.tablon_item) {
            holder.reportButton.setTag(position);
            holder.categoryName.setTag(position);
            holder.commentsCount.setTag(position);
            holder.tablonImage.setTag(position);
            holder.commentIcon.setTag(position);
        } else {
            holder.reportButton.setTag(position);
        }

        // This uses the same rule as the photo click: identity is shown unless the author comments
        // on their own anonymous post, which shows the default photo and "Anónimo".
        if(currentItem.getCommentFromUserId() != currentItem.getTablonFromUserId() ||
                (currentItem.getCommentFromUserId() == currentItem.getTablonFromUserId() && currentItem.getTablonIsAnonym() != 1)) {
            Picasso.with(activity)
                    .load(currentItem.getCommentFromUserPhoto())
                    .placeholder(R.drawable.profile_default_photo)
                    .into(holder.userPhoto);

            holder.username.setText("@" + currentItem.getCommentFromUserUsername());
        } else {
            // Loading the default photo through Picasso also replaces any pending load meant for
            // the reused view.
            Picasso.with(activity)
                    .load(R.drawable.profile_default_photo)
                    .into(holder.userPhoto);

            holder.username.setText("Anónimo");
        }

        holder.timeAgo.setText(currentItem.getCommentTimeAgo());
        holder.favoritesCount.setText(String.valueOf(currentItem.getLikesCount()));

        // The delete button shows on the user's own comments and the report button on everyone
        // else's. Both visibilities are always set, so a reused row does not keep the previous
        // item's state.
        if(currentItem.getCommentFromUserId() == App.getInstance().getId()){
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.reportButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.reportButton.setVisibility(View.VISIBLE);
        }
        String newString = currentItem.getCommentText();
        // The comment text is rendered as HTML, and the movement method makes its links clickable.
        holder.text.setText(Html.fromHtml(newString));
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());

        // The checked state is set on every bind so a reused row does not show the previous item's
        // like.
        if(currentItem.isMyLike())
            holder.likeButton.setChecked(true);
        else holder.likeButton.setChecked(false);

        return convertView;
    }

    /**
     * One holder per inflated row, kept in its tag. The post-only fields stay null in comment
     * rows.
     */
    static class ViewHolder {
        CircularImageView userPhoto;
        TextView username;
        TextView timeAgo;
        TextView favoritesCount;
        TextView commentsCount;
        ImageView deleteButton;
        ImageView reportButton;
        EmojiTextView text;

        ImageView likeIcon;
        ImageView commentIcon;
        SparkButton likeButton;

        TextView categoryName;

        ImageView tablonImage;
    }
}
