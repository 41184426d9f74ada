/*
 * Shows gallery thumbnails in a RecyclerView and lets the owner of a photo choose it as the one
 * marked photo. onCreateViewHolder inflates a gallery_thumbnail cell, and onBindViewHolder passes
 * it to bindItem. bindItem loads the preview with Glide, hides the spinner whether the load
 * succeeds or fails, and sets up a long press. When the item's owner id equals the id held by App,
 * that long press opens a confirmation dialog that sends a POST request. If the JSON reply has
 * error false, the adapter rewrites the mark flag on every item of the shared list and refreshes
 * each row. RecyclerItemClickListener turns taps and long presses on children into
 * OnItemClickListener callbacks that carry the child's position.
 */
package com.tortanor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.model.GalleryItem;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * This is the caller's list, stored without copying. The success handler below changes the
     * mark flag on these same objects, so the caller sees the new flags too.
     */
    private List<GalleryItem> items;

    public GalleryAdapter(Context context, List<GalleryItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Keeps the four views of one cell so that bindItem can update them on every bind without
     * looking them up again.
     */
    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView tinderMark;
        public ImageView playIcon;
        public ProgressBar progressBar;

        public GalleryViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            playIcon = (ImageView) view.findViewById(R.id.playImg);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            tinderMark = (ImageView) view.findViewById(R.id.imageViewTinderMark);
        }
    }

    public GalleryViewHolder createGalleryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_thumbnail, parent, false);
        GalleryViewHolder holder = new GalleryViewHolder(view);
        return holder;
    }

    /**
     * Visibility is reset first because RecyclerView reuses holders. A cell that last showed a
     * video would otherwise keep its play icon, and a cell whose earlier load finished would keep
     * its spinner hidden.
     */
    public void bindItem(final GalleryViewHolder holder, final int position) {
        final GalleryItem item = items.get(position);

        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.playIcon.setVisibility(View.GONE);
        final ImageView playIcon = holder.playIcon;
        final ProgressBar progressBar = holder.progressBar;
        // Type 1 items get the play icon over the preview, and any other type shows the image
        // alone. In both branches the listener hides the spinner on success and on failure. It
        // returns false, so Glide still puts the result or its error image into the thumbnail.
        if (item.getType() == 1) {
            holder.playIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.getPreviewUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(holder.thumbnail);
        } else {
            Glide.with(context).load(item.getPreviewUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.thumbnail);
        }

        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a user whose App id matches the item's owner id gets the dialog; for anyone
                // else the long press does nothing here. In both cases the listener returns false,
                // so the press is reported as not consumed.
                if (item.getOwnerId() == App.getInstance().getId()) {

                    SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText("Marcar para ¡Flechazos!");
                    dialog.setContentText("Deseas marcar esta foto para que aparezca en ¡Flechazos!?\n\nRecuerda que es obligatorio que sea una foto en la cual se te vea la cara.\nEn caso contraro será retirada y si se reitera el comportamiento puede conllevar que se le deniegue el uso de ¡Flechazos!.");
                    dialog.setConfirmText("Sí");
                    dialog.setCancelText("No");
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            // The dialog closes at once. The outcome shows up later only as a list
                            // refresh or an error toast.
                            sweetAlertDialog.dismissWithAnimation();

                            // The body argument is null, and the form fields come from the
                            // getParams override below.
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                                    "https://app.example/api/v1412/method/tinder.setTinder.inc.php", null,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                // A reply with error true leaves the list unchanged.
                                                // A reply without a boolean error key throws
                                                // JSONException, which is only printed. The finally
                                                // block logs the raw reply in every case.
                                                if (response.getBoolean("error") == false) {
                                                    // only the chosen photo keeps the mark
                                                    for (int i = 0; i < getItemCount(); ++i) {
                                                        // For example, with three items and position 1 the
                                                        // flags become 0, 1, 0, and all three rows are bound
                                                        // again, which also redraws each mark icon. position
                                                        // is the value captured when this cell was bound.
                                                        if (i == position) {
                                                            items.get(i).setTinderMark(1);
                                                        } else {
                                                            items.get(i).setTinderMark(0);
                                                        }
                                                        notifyItemChanged(i);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } finally {
                                                Log.e("Result", response.toString());
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // A network or server failure only shows a toast and leaves
                                    // the list as it is.
                                    Toast.makeText(context, context.getString(R.string.error_action), Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    // Sends the account id and access token held by App, along
                                    // with the id of the item being marked.
                                    params.put("accountId", Long.toString(App.getInstance().getId()));
                                    params.put("accessToken", App.getInstance().getAccessToken());
                                    params.put("itemId", Long.toString(item.getId()));
                                    return params;
                                }
                            };
                            App.getInstance().prepareRequest(request);
                            App.getInstance().addToRequestQueue((Request) request);

                        }
                    });
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });
                    dialog.show();
                }
                return false;
            }
        });

        // Runs on every bind, so the mark icon follows the flag, including the re-binds that
        // notifyItemChanged triggers after a successful mark. The else branch clears an icon left
        // from a reused cell.
        if (item.getTinderMark() == 1) {
            holder.tinderMark.setVisibility(View.VISIBLE);
        } else {
            holder.tinderMark.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds GalleryViewHolder.
        GalleryViewHolder mealHolder = (GalleryViewHolder) holder;
        bindItem(mealHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGalleryViewHolder(parent, viewType);
    }

    /**
     * Item touch listener that sees touch events before the children do. It maps taps and long
     * presses to the child under the finger through a GestureDetector.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView , final OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report a finished tap, and
                    // onInterceptTouchEvent uses that report to fire onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press over empty space finds no child and is dropped.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(child != null && listener != null) {
                        listener.onItemLongClick(child,recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The detector only receives events that land on a child while a listener is set,
            // because of the short-circuit order of this condition. The method returns false, so
            // RecyclerView and its children still get the event, and scrolling and the thumbnail's
            // own long-click listener keep working.
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if(child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child,view.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }
    }

    /**
     * Callbacks from RecyclerItemClickListener. position is the value RecyclerView reports for the
     * touched child.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view , int position);
    }

}
