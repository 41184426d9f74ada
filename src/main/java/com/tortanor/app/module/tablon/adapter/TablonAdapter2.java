/*
 * Binds a list of TablonPost objects to ListView rows, either as full posts or as comments, and
 * wires each row's taps to profile, detail, likers-dialog, like and delete actions. getView
 * inflates a row once, keeps its views in a TablonViewHolder and attaches listeners that read the
 * row position back from view tags. On every bind it rewrites those tags and the shown data, so a
 * recycled row always acts on the item it now displays. Like and delete send Volley POST requests
 * through App and, on success, update an entry or remove it from the shared items list, with
 * delete calling notifyDataSetChanged to rebind.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tortanor.app.PhotoViewActivity;
import com.tortanor.app.ProfileActivity;
import com.tortanor.app.R;
import com.tortanor.app.VideoViewActivity;
import com.tortanor.app.app.App;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.tablon.TablonDetailActivity;
import com.tortanor.app.module.tablon.dialog.TablonSearchDialog;
import com.tortanor.app.module.tablon.model.TablonPost;
import com.tortanor.app.request.JsonObjectRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.vanniktech.emoji.EmojiTextView;
import com.varunest.sparkbutton.SparkButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TablonAdapter2 extends BaseAdapter implements AdConfig {

    /**
     * Needs an AppCompatActivity rather than a plain Context because the likers icon opens a
     * dialog through its support fragment manager; it also starts every activity launched from a
     * row.
     */
    private AppCompatActivity context;
    /**
     * The caller's own list is kept, not a copy, and is read at each bind and click; a successful
     * delete removes from this same list, so the caller's list shrinks too.
     */
    private List<TablonPost> items;
    /**
     * Created lazily on the first getView from the activity's layout inflater service.
     */
    private LayoutInflater inflater;
    /**
     * Resource id of the row layout; it also decides which optional views the holder fills and
     * which branches of getView run.
     */
    private int layoutId = 0;

    public TablonAdapter2(AppCompatActivity context, List<TablonPost> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;

        // The argument only acts as a flag: 0 selects the post layout, any other value (say 1)
        // selects the comment layout, and the number passed in is not kept.
        if (layoutId == 0)
            this.layoutId = R.layout.tablon_item;
        else
            this.layoutId = R.layout.tablon_item_comment;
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
        // The position doubles as the id, so after a delete every row below the removed one gets
        // an id one lower.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the media click listeners created during this bind can use it.
        final TablonPost item = items.get(position);
        final TablonViewHolder holder;

        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {

            // Inflated with no parent, so the row root's XML layout parameters are not resolved
            // against the ListView.
            convertView = inflater.inflate(layoutId, null);
            holder = new TablonViewHolder();

            holder.userPhoto = (CircularImageView) convertView.findViewById(R.id.imageViewUserPhoto);
            holder.username = (TextView) convertView.findViewById(R.id.textViewUsername);
            holder.timeAgo = (TextView) convertView.findViewById(R.id.textViewTimeAgo);
            holder.favoritesCount = (TextView) convertView.findViewById(R.id.textViewFovoritesCount);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.imageViewDelete);
            holder.tablonText = (EmojiTextView) convertView.findViewById(R.id.textViewTablonText);
            holder.likeButton = (SparkButton) convertView.findViewById(R.id.sparkButtonLike);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.imageViewShowLike);

            // Only the post layout has category, comment count, media and comment icon views; the
            // comment layout has a report icon instead, so the other set of holder fields stays
            // null.
            if (layoutId == R.layout.tablon_item) {

                holder.categoryName = (TextView) convertView.findViewById(R.id.textViewCategoryName);
                holder.commentsCount = (TextView) convertView.findViewById(R.id.textViewCommenstCount);
                holder.tablonImage = (ImageView) convertView.findViewById(R.id.imageViewTablonImg);
                holder.videoPlayIcon = (ImageView) convertView.findViewById(R.id.imageViewTablonVideoPlay);
                holder.commentIcon = (ImageView) convertView.findViewById(R.id.imageViewComment);
            } else {
                holder.reportIcon = (ImageView) convertView.findViewById(R.id.imageViewReport);
            }

            // The row root carries the holder as its tag, which is why the row click below takes
            // the position from the user photo view instead.
            convertView.setTag(holder);

            // The whole-row click and the comment icon click both lead to the detail screen and
            // exist only for posts.
            if (layoutId == R.layout.tablon_item) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = (int) v.findViewById(R.id.imageViewUserPhoto).getTag();

                        final TablonPost it = items.get(pos);

                        boolean allowComments = true;

                        // Value 0 blocks opening and shows a toast; 1 and any other value, such as
                        // 2, leave allowComments true, so the detail screen opens and gets the raw
                        // value in the allowComments extra.
                        switch (it.getAllowTablonComments()) {
                            case 0:
                                allowComments = false;
                                Toast.makeText(context, "El usuario ha desactivado los comentarios.", Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                allowComments = true;
                                break;
                        }

                        if (allowComments) {
                            Intent detailIntent = new Intent(context, TablonDetailActivity.class);
                            detailIntent.putExtra("idTablon", it.getId());
                            detailIntent.putExtra("allowComments", it.getAllowTablonComments());
                            context.startActivity(detailIntent);
                        }
                    }
                });

                // Same rule as the row click, reached through the comment icon's own position tag.
                holder.commentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = (int) v.getTag();
                        final TablonPost it = items.get(pos);

                        boolean allowComments = true;

                        switch (it.getAllowTablonComments()) {
                            case 0:
                                allowComments = false;
                                Toast.makeText(context, "El usuario ha desactivado los comentarios.", Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                allowComments = true;
                                break;
                        }

                        if (allowComments) {
                            Intent detailIntent = new Intent(context, TablonDetailActivity.class);
                            detailIntent.putExtra("idTablon", it.getId());
                            detailIntent.putExtra("allowComments", it.getAllowTablonComments());
                            context.startActivity(detailIntent);
                        }
                    }
                });
            }

            // Listeners are attached once per inflated row; each looks up its item through the
            // position tag written on every bind, so a recycled row opens the item it currently
            // shows.
            holder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (int) v.getTag();
                    final TablonPost it = items.get(pos);

                    // Anonymous posts do not open the author's profile
                    if (it.getIsAnonym() == 0) {
                        Intent profileIntent = new Intent(context, ProfileActivity.class);
                        // The author id is boxed as a Long so the profileId extra is stored as a
                        // long value.
                        profileIntent.putExtra("profileId", Long.valueOf(it.getFromUserId()));
                        context.startActivity(profileIntent);
                    }
                }
            });

            // Tapping the like icon opens the likers dialog for this post, passing its id in a
            // Bundle under idTablon.
            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    final TablonPost it = items.get(pos);

                    Bundle args = new Bundle();
                    args.putInt("idTablon", it.getId());
                    FragmentManager ft = context.getSupportFragmentManager();
                    TablonSearchDialog dialog = TablonSearchDialog.newInstance(args);
                    dialog.a(ft, "tablon_search_dialog_fragment");
                }
            });

            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    final TablonPost it = items.get(pos);

                    // The button and this row's likes counter are captured so the asynchronous
                    // response can update them later.
                    final SparkButton buttonView = (SparkButton) v;
                    final TextView textView = holder.favoritesCount;

                    // While offline a tap sends nothing.
                    if (App.getInstance().isConnected()) {

                        // 1 = POST
                        final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                                "https://server.example/api/v1412/method/tablon.like.inc.php", null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // With error false, the server's likesCount and myLike
                                            // become the item's new state and the counter shows
                                            // the new count, e.g. likesCount 5 prints "5".
                                            if (!response.getBoolean("error")) {

                                                it.setLikesCount(response.getInt("likesCount"));
                                                it.setMyLike(response.getBoolean("myLike"));
                                                textView.setText(String.valueOf(response.getInt("likesCount")));
                                            }

                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        } finally {
                                            // Runs whether or not the response parsed: the
                                            // animation plays and the checked state follows the
                                            // item's myLike, so after error true or a missing key
                                            // the button shows the state the item already had.
                                            buttonView.playAnimation();

                                            if (it.isMyLike()) {
                                                buttonView.setChecked(true);
                                            } else {
                                                buttonView.setChecked(false);
                                            }

                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                }
                        ) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("accountId", Long.toString(App.getInstance().getId()));
                                params.put("accessToken", App.getInstance().getAccessToken());
                                params.put("itemId", Long.toString(it.getId()));

                                return params;
                            }
                        };

                        // Adding the request to the queue
                        App.getInstance().prepareRequest(postRequest);
                        App.getInstance().addToRequestQueue(postRequest);
                    }
                }
            });

            // Deleting asks for confirmation first; nothing is sent unless OK is pressed.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (int) v.getTag();

                    final TablonPost fitem = items.get(pos);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle("Eliminar Tablon");
                    builder.setMessage("Estás seguro de querer borrar tu tablón?");
                    builder.setIcon(android.R.drawable.ic_delete);
                    // Only the positive button sends the delete request, and only while connected.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (App.getInstance().isConnected()) {

                                // 1 = POST
                                final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                                        "https://server.example/api/v1412/method/tablon.delete.inc.php", null,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    if (!response.getBoolean("error")) {

                                                        // Removes by the object captured when the dialog
                                                        // opened rather than by index, so it does not depend
                                                        // on the position still being current;
                                                        // notifyDataSetChanged then rebinds rows with fresh
                                                        // position tags.
                                                        items.remove(fitem);
                                                        notifyDataSetChanged();
                                                    }

                                                } catch (JSONException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                            }
                                        }
                                ) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("accountId", Long.toString(App.getInstance().getId()));
                                        params.put("accessToken", App.getInstance().getAccessToken());
                                        params.put("itemId", Long.toString(fitem.getId()));

                                        return params;
                                    }
                                };

                                // Adding the request to the queue
                                App.getInstance().prepareRequest(postRequest);
                                App.getInstance().addToRequestQueue(postRequest);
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
        } else {
            holder = (TablonViewHolder) convertView.getTag();
        }

        // update the item view
        holder.userPhoto.setTag(position);
        holder.username.setTag(position);
        holder.timeAgo.setTag(position);
        holder.favoritesCount.setTag(position);
        holder.deleteIcon.setTag(position);
        holder.tablonText.setTag(position);
        holder.likeButton.setTag(position);
        holder.likeIcon.setTag(position);

        if (layoutId == R.layout.tablon_item) {
            holder.categoryName.setTag(position);
            holder.commentsCount.setTag(position);
            holder.tablonImage.setTag(position);
            holder.videoPlayIcon.setTag(position);
            holder.commentIcon.setTag(position);
        } else {
            holder.reportIcon.setTag(position);
        }

        // Comment icon: 0 shows the restricted icon, 1 the normal icon, and 2 the verified-only
        // icon when the current user's verify flag is 1, otherwise the restricted icon.
        if (layoutId == R.layout.tablon_item) {
            switch (item.getAllowTablonComments()) {
                case 0:
                    Picasso.with(context).load(R.drawable.ic_tablon_comment_restricted).into(holder.commentIcon);
                    break;
                case 1:
                    Picasso.with(context).load(R.drawable.ic_tablon_comment).into(holder.commentIcon);
                    holder.commentIcon.setEnabled(true);
                    break;
                case 2:
                    if (App.getInstance().getVerify() == 1) {
                        Picasso.with(context).load(R.drawable.ic_tablon_comment_verify).into(holder.commentIcon);
                        holder.commentIcon.setEnabled(true);
                    } else {
                        Picasso.with(context).load(R.drawable.ic_tablon_comment_restricted).into(holder.commentIcon);
                    }
                    break;

            }
        }

        // Anonymous posts hide the author: the default photo and the label Anónimo replace the
        // author's photo and name.
        if (item.getIsAnonym() == 0) {

            // An empty photo URL falls back to the default profile drawable.
            if (item.getFromUserPhoto().length() > 0) {
                Picasso.with(context).load(item.getFromUserPhoto()).placeholder(R.drawable.profile_default_photo).into(holder.userPhoto);
            } else {
                Picasso.with(context).load(R.drawable.profile_default_photo).placeholder(R.drawable.profile_default_photo).into(holder.userPhoto);
            }

            holder.username.setText("@" + item.getFromUserUsername());

            // A nonzero verify flag puts the verify badge at the end of the username; 0 clears any
            // badge left over from a recycled row.
            if (item.getFromUserVerify() == 0)
                holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            else
                holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_verify_icon, 0);
        } else {
            Picasso.with(context).load(R.drawable.profile_default_photo).into(holder.userPhoto);
            holder.username.setText("Anónimo");
        }

        holder.timeAgo.setText(item.getTimeAgo());
        holder.favoritesCount.setText(String.valueOf(item.getLikesCount()));

        if (layoutId == R.layout.tablon_item) {
            holder.commentsCount.setText(String.valueOf(item.getCommentsCount()));
            holder.categoryName.setText(item.getCategoryName());
        }

        // Only the post's author sees the delete icon; in comment rows the report icon is shown
        // exactly when delete is hidden.
        if (item.getFromUserId() == App.getInstance().getId()) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            if (layoutId == R.layout.tablon_item_comment)
                holder.reportIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            if (layoutId == R.layout.tablon_item_comment)
                holder.reportIcon.setVisibility(View.VISIBLE);
        }

        String ct = item.getText();

        // The text is parsed as HTML, and LinkMovementMethod makes the links in it tappable.
        holder.tablonText.setText(Html.fromHtml(ct));
        holder.tablonText.setMovementMethod(LinkMovementMethod.getInstance());

        // The media views are only in the post layout; the comment layout shows no media.
        if (holder.tablonImage != null && item.getPreviewImgUrl().length() > 0) {
            // A preview image opens the full-size imgUrl in the photo viewer and hides the play
            // icon.
            Picasso.with(context).load(item.getPreviewImgUrl()).placeholder(R.drawable.profile_default_photo).into(holder.tablonImage);
            holder.tablonImage.setVisibility(View.VISIBLE);

            holder.tablonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    intent.putExtra("imgUrl", item.getImgUrl());
                    context.startActivity(intent);
                }
            });

            holder.videoPlayIcon.setVisibility(View.GONE);
        }

        // A video also uses the preview image as its thumbnail but replaces the click listener set
        // above and shows the play icon, so a post with both a preview and a video opens the video
        // viewer.
        if (holder.tablonImage != null && item.getVideoUrl().length() > 0) {
            Picasso.with(context).load(item.getPreviewImgUrl()).placeholder(R.drawable.profile_default_photo).into(holder.tablonImage);
            holder.tablonImage.setVisibility(View.VISIBLE);

            holder.tablonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoViewActivity.class);
                    intent.putExtra("videoUrl", item.getVideoUrl());
                    context.startActivity(intent);
                }
            });

            holder.videoPlayIcon.setVisibility(View.VISIBLE);
        }

        // With neither preview nor video the media area and play icon are hidden, which also
        // clears media left on a recycled row.
        if (holder.tablonImage != null && item.getPreviewImgUrl().length() == 0 && item.getVideoUrl().length() == 0) {
            holder.tablonImage.setVisibility(View.GONE);
            holder.videoPlayIcon.setVisibility(View.GONE);
        }


        // Set from the model on each bind so a recycled row doesn't keep another post's like
        // state.
        if (item.isMyLike()) {
            holder.likeButton.setChecked(true);
        } else {
            holder.likeButton.setChecked(false);
        }

        return convertView;
    }

    /**
     * Holds one row's views so findViewById runs only when the row is inflated; fields for views
     * missing from the chosen layout stay null.
     */
    static class TablonViewHolder {
        CircularImageView userPhoto;
        TextView username;
        TextView timeAgo;
        TextView favoritesCount;
        TextView commentsCount;
        TextView categoryName;
        ImageView deleteIcon;
        ImageView reportIcon;
        EmojiTextView tablonText;
        ImageView tablonImage;
        ImageView videoPlayIcon;
        ImageView likeIcon;
        ImageView commentIcon;
        SparkButton likeButton;
    }
}
