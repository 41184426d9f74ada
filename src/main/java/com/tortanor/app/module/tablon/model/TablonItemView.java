/*
 * Builds the row view for one board post by inflating tablon_item into itself and filling its
 * widgets from the TablonPost given to the constructor, which stores the post before calling bind.
 * Taps open the author's profile, the search dialog, the full photo or the video player. The like
 * and delete actions each queue a POST through the App request queue carrying the account id,
 * access token and post id. A like reply writes the new count and like flag back into the post and
 * the count text, while a successful delete finishes the hosting activity. The comment icon, the
 * media area and the delete button are chosen from the post's fields and from the signed-in
 * account.
 */
package com.tortanor.app.module.tablon.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.tortanor.app.module.tablon.dialog.TablonSearchDialog;
import com.tortanor.app.request.JsonObjectRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.vanniktech.emoji.EmojiTextView;
import com.varunest.sparkbutton.SparkButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TablonItemView extends LinearLayout implements AdConfig {

    /**
     * Root returned by inflate; since inflate is given this view as the parent, this is this view
     * itself, which is why the cast to LinearLayout holds.
     */
    LinearLayout itemView;
    /**
     * Taken from getContext() by a cast in bind, so the view must be built with an
     * AppCompatActivity context or construction fails with a ClassCastException.
     */
    AppCompatActivity activity;
    /**
     * Source of everything shown; like replies update its count and like flag, and the like
     * button's checked state is always read back from it.
     */
    TablonPost post;

    /**
     * Binding happens only here: bind is private and called nowhere else, so a post must be passed
     * in at construction and later changes to it are not redrawn except by the like handler.
     */
    public TablonItemView(Context context, TablonPost post_) {
        super(context);
        this.post = post_;
        bind();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void bind() {

        // Later steps rely on this field: every listener, every Picasso load and the delete dialog
        // use the activity rather than the raw context.
        activity = (AppCompatActivity) getContext();
        // Inflating with this as the parent attaches the layout's children directly to this view,
        // so the findViewById calls below search them.
        itemView = (LinearLayout) inflate(getContext(), R.layout.tablon_item, this);

        // Declared final because the like listener reads favoritesCountText from it long after
        // bind has returned.
        final TablonItemHolder holder = new TablonItemHolder();
        holder.avatar = (CircularImageView) itemView.findViewById(R.id.imageViewUserPhoto);
        holder.usernameText = (TextView) itemView.findViewById(R.id.textViewUsername);
        holder.timeAgoText = (TextView) itemView.findViewById(R.id.textViewTimeAgo);
        holder.favoritesCountText = (TextView) itemView.findViewById(R.id.textViewFovoritesCount);
        holder.deleteButton = (ImageView) itemView.findViewById(R.id.imageViewDelete);
        holder.contentText = (EmojiTextView) itemView.findViewById(R.id.textViewTablonText);
        holder.likeButton = (SparkButton) itemView.findViewById(R.id.sparkButtonLike);
        holder.likeIcon = (ImageView) itemView.findViewById(R.id.imageViewShowLike);
        holder.categoryText = (TextView) itemView.findViewById(R.id.textViewCategoryName);
        holder.commentsCountText = (TextView) itemView.findViewById(R.id.textViewCommenstCount);
        holder.mediaImage = (ImageView) itemView.findViewById(R.id.imageViewTablonImg);
        holder.videoPlayIcon = (ImageView) itemView.findViewById(R.id.imageViewTablonVideoPlay);
        holder.commentButton = (ImageView) itemView.findViewById(R.id.imageViewComment);

        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only named posts open a profile; taps on an anonymous author's avatar do
                // nothing, so the author id is never sent to ProfileActivity for them.
                if (post.getIsAnonym() == 0) {
                    Intent sendIntent = new Intent(activity, ProfileActivity.class);
                    // Long.valueOf makes the extra a long value under the key "profileId".
                    sendIntent.putExtra("profileId", Long.valueOf(post.getFromUserId()));
                    activity.startActivity(sendIntent);
                }
            }
        });

        holder.likeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The dialog gets the post id under "idTablon" in its arguments bundle.
                bundle.putInt("idTablon", post.getId());
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                TablonSearchDialog dialog = TablonSearchDialog.newInstance(bundle);
                dialog.a(fragmentManager, "tablon_search_dialog_fragment");
            }
        });

        holder.likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the SparkButton itself, because this listener is registered on likeButton.
                final SparkButton likeButton = (SparkButton) v;
                final TextView favoritesCountText = holder.favoritesCountText;
                // With no connection nothing is sent and the button state is left as the tap made
                // it.
                if (App.getInstance().isConnected()) {
                    // --- SEND FAVORITE REQUEST TO SERVER

                    final JsonObjectRequest likePost = new JsonObjectRequest(Request.Method.POST,
                            "https://app.service.example/api/v1412/method/tablon.like.inc.php", null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // The server reports failure with "error": true; the post
                                        // is then left untouched and the finally block puts the
                                        // button back to the old like state.
                                        if (!response.getBoolean("error")) {
                                            // The count and like flag are stored in the post
                                            // before the text is set, so a later rebind or the
                                            // finally block below sees the server's values.
                                            post.setLikesCount(response.getInt("likesCount"));
                                            post.setMyLike(response.getBoolean("myLike"));
                                            favoritesCountText.setText(String.valueOf(response.getInt("likesCount")));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    finally {
                                        // restore the like button state from the post
                                        likeButton.playAnimation();

                                        // Runs after a JSONException too, so after any response
                                        // the button matches post.isMyLike(): a reply with myLike
                                        // false leaves it unchecked even if the tap had checked
                                        // it.
                                        if (post.isMyLike()) {
                                            likeButton.setChecked(true);
                                        } else {
                                            likeButton.setChecked(false);
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The like the server never took is taken back.
                                    likeButton.setChecked(post.isMyLike());
                                }
                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Read when the request body is built, so the account id and token are
                            // the ones current at send time.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("accountId", Long.toString(App.getInstance().getId()));
                            params.put("accessToken", App.getInstance().getAccessToken());
                            params.put("itemId", Long.toString(post.getId()));
                            return params;
                        }
                    };
                    // queue the request
                    App.getInstance().prepareRequest(likePost);
                    App.getInstance().addToRequestQueue(likePost);
                }
            }
        });

        // ask for confirmation before deleting the post
        holder.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Eliminar Tablon");
                builder.setMessage("Estás seguro de querer borrar tu tablón?");
                builder.setIcon(android.R.drawable.ic_delete);
                // Deleting needs a connection and the user's OK; when offline the dialog simply
                // closes and no request is made.
                builder.setPositiveButton("OK", (dialog, which) -> {
                    if (App.getInstance().isConnected()) {
                        // --- SEND DELETE REQUEST TO SERVER

                        final JsonObjectRequest deletePost = new JsonObjectRequest(Request.Method.POST,
                                "https://app.service.example/api/v1412/method/tablon.delete.inc.php", null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // On success the whole hosting screen is closed rather
                                            // than just this row; an "error": true reply or a
                                            // network error leaves the post shown.
                                            if (!response.getBoolean("error")) {
                                                activity.finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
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
                                params.put("itemId", Long.toString(post.getId()));
                                return params;
                            }
                        };
                        // queue the request
                        App.getInstance().prepareRequest(deletePost);
                        App.getInstance().addToRequestQueue(deletePost);
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                // show() builds and displays the dialog on its own.
                builder.show();
            }
        });

        // Value 0 shows the restricted icon, 1 the public icon, and 2 the verify icon only if the
        // signed-in account has getVerify() == 1, otherwise the restricted icon; only the public
        // and verified cases call setEnabled(true), and any other value keeps the layout's icon
        // and enabled state.
        switch (post.getAllowTablonComments()) {
            case 0: //block all icon
                Picasso.with(activity).load(R.drawable.ic_tablon_comment_restricted).into(holder.commentButton);
                break;
            case 1: //public icon
                Picasso.with(activity).load(R.drawable.ic_tablon_comment).into(holder.commentButton);
                holder.commentButton.setEnabled(true);
                break;
            case 2: //only verify icon
                if (App.getInstance().getVerify() == 1) {
                    Picasso.with(activity).load(R.drawable.ic_tablon_comment_verify).into(holder.commentButton);
                    holder.commentButton.setEnabled(true);
                } else {
                    Picasso.with(activity).load(R.drawable.ic_tablon_comment_restricted).into(holder.commentButton);
                }
                break;
        }

        // For anonymous posts the author's photo, username and verify badge are never shown,
        // whatever those fields hold.
        if (post.getIsAnonym() == 0) {
            // An empty photo URL falls back to the default drawable; the URL must be non-null
            // because its length is read.
            if (post.getFromUserPhoto().length() > 0) {
                Picasso.with(activity).load(post.getFromUserPhoto()).placeholder(R.drawable.profile_default_photo).into(holder.avatar);
            } else {
                Picasso.with(activity).load(R.drawable.profile_default_photo).placeholder(R.drawable.profile_default_photo).into(holder.avatar);
            }

            holder.usernameText.setText("@" + post.getFromUserUsername());

            // A verify value of 0 clears the compound drawables; any other value shows the verify
            // badge after the username.
            if (post.getFromUserVerify() == 0) {
                holder.usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_verify_icon, 0);
            }

        } else {
            Picasso.with(activity).load(R.drawable.profile_default_photo).into(holder.avatar);
            holder.usernameText.setText("Anónimo");
        }

        holder.timeAgoText.setText(post.getTimeAgo());
        holder.favoritesCountText.setText(String.valueOf(post.getLikesCount()));
        holder.commentsCountText.setText(String.valueOf(post.getCommentsCount()));
        holder.categoryText.setText(post.getCategoryName());

        // The delete button is shown only when the post's author id equals the signed-in account
        // id, so users can delete only their own posts.
        if (post.getFromUserId() == App.getInstance().getId()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // get text content
        String text = post.getText();
        // The text is parsed as HTML, so tags in the post are rendered rather than shown as text.
        holder.contentText.setText(Html.fromHtml(text));
        // make links is clickable
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

        // if post contains any image
        if (post.getPreviewImgUrl().length() > 0) {
            Picasso.with(activity).load(post.getPreviewImgUrl())
                    .placeholder(R.drawable.profile_default_photo).into(holder.mediaImage);
            holder.mediaImage.setVisibility(View.VISIBLE);

            holder.mediaImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent(activity, PhotoViewActivity.class);
                    sendIntent.putExtra("imgUrl", post.getPreviewImgUrl());
                    activity.startActivity(sendIntent);
                }
            });
            // set video icon visibility GONE because it's an IMAGE
            holder.videoPlayIcon.setVisibility(View.GONE);
        }
        // if post contains any video
        if (post.getVideoUrl().length() > 0) {
            // This check runs after the image check, so a post with both a preview and a video
            // ends with the video's click listener and the play icon visible; the preview URL is
            // used as the video's thumbnail.
            Picasso.with(activity).load(post.getPreviewImgUrl())
                    .placeholder(R.drawable.profile_default_photo).into(holder.mediaImage);

            holder.mediaImage.setVisibility(View.VISIBLE);
            // on click to video preview image
            holder.mediaImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent sendIntent = new Intent(activity, VideoViewActivity.class);
                    sendIntent.putExtra("videoUrl", post.getVideoUrl());
                    activity.startActivity(sendIntent);
                }
            });
            // show video play icon
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
        }
        // if post does not contains any video or image
        if (post.getPreviewImgUrl().length() == 0 && post.getVideoUrl().length() == 0) {
            // lets hide media holder
            holder.mediaImage.setVisibility(View.GONE);
            holder.videoPlayIcon.setVisibility(View.GONE);
        }

        // if I liked this post before we change favoritebutton image...
        if (post.isMyLike()) {
            // change like button view to checked state
            holder.likeButton.setChecked(true);
        } else {
            // if not liked change button state to unchecked
            holder.likeButton.setChecked(false);
        }
    }

    /**
     * Groups the widget references found in bind; one is made per bind and lives on only through
     * the listeners that captured it.
     */
    static class TablonItemHolder {
        CircularImageView avatar;
        TextView usernameText;
        TextView timeAgoText;
        TextView favoritesCountText;
        TextView commentsCountText;
        TextView categoryText;
        ImageView deleteButton;
        EmojiTextView contentText;
        SparkButton likeButton;
        ImageView likeIcon;
        ImageView mediaImage;
        ImageView videoPlayIcon;
        ImageView commentButton;
    }
}
