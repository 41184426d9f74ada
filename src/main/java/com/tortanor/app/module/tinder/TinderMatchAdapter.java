/*
 * Shows a list of matches in a RecyclerView, where a null entry in the list stands for a footer
 * row. getItemViewType maps a match to type 0 and null to type 1. onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder fills in a match row or sets up the footer. The items
 * list and the hasMore and loading flags are shared by the scroll listener, addItems,
 * removeLoadingItem, clearItems and each row's delete button. Each click on a row reaches the
 * OnItemActionListener together with that row's Match.
 */
package com.tortanor.app.module.tinder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tortanor.app.R;
import com.tortanor.app.core.util.Tracer;
import com.tortanor.app.module.tinder.match.Match;
import com.meg7.widget.SvgImageView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TinderMatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A private copy of the list given to the constructor; a null entry here is a footer row, not
     * a match.
     */
    private ArrayList<Match> items;
    private Context context;
    private LayoutInflater inflater = null;
    private OnLoadMoreListener loadMoreListener;
    private OnItemActionListener<Match> itemListener;
    /**
     * The slack used by the end-of-list check. With 1, the scroll check passes when the last
     * visible position is at most one past the first visible position.
     */
    private int visibleThreshold = 1;
    private int lastVisiblePosition, firstVisiblePosition;
    /**
     * Set to true by the scroll listener and reset only by removeLoadingItem, so the end-of-list
     * check fires at most once between those two calls.
     */
    private boolean loading;
    /**
     * Becomes false after an empty page or a delete. A footer bound while it is false shows its
     * text instead of the spinner.
     */
    private boolean hasMore = true;


    /**
     * The scroll listener is added only if the RecyclerView already has a LinearLayoutManager;
     * with any other layout manager, no end-of-list check takes place.
     */
    public TinderMatchAdapter(Context context, List<Match> items, RecyclerView recyclerView) {
        this.items = new ArrayList<>(items);
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) //check for scroll down
                    {

                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        // Worked case: with first visible 7 and last visible 8, 8 <= 7 + 1 holds
                        // and loading becomes true. Later scrolls skip this block until
                        // removeLoadingItem clears the flag.
                        if (!loading && (lastVisiblePosition <= (firstVisiblePosition + visibleThreshold))) {
                            // End has been reached
                            if (loadMoreListener != null && hasMore)
                                Tracer.trace("LOADING MORE");

                            // loading is set whether or not a listener is attached or hasMore
                            // holds; only the trace line depends on them.
                            loading = true;
                        }
                    }
                }
            });
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Removes the last entry, whether it is a match or a footer. After the removal, size() equals
     * the removed index, so that value is passed to notifyItemRemoved. Example: with 6 entries,
     * index 5 is removed and position 5 is reported. On an empty list nothing happens and loading
     * keeps its value.
     */
    public void removeLoadingItem() {
        if (!items.isEmpty()) {
            items.remove(items.size() - 1);
            items.trimToSize();
            notifyItemRemoved(items.size());
            loading = false;
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setItemListener(OnItemActionListener<Match> onItemActionListener) {
        this.itemListener = onItemActionListener;
    }

    /**
     * An empty page sets hasMore to false and appends a null footer. The footer is posted through
     * a Handler on the calling thread's looper, so it is added after this call returns and after
     * the full refresh is requested. Example: 10 matches plus an empty page put the footer at
     * index 10 and report insertion at 10.
     */
    public void addItems(List<Match> items) {
        hasMore = !items.isEmpty();
        this.items.addAll(items);
        notifyDataSetChanged();
        if (!hasMore) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    TinderMatchAdapter.this.items.add(null);
                    notifyItemInserted(TinderMatchAdapter.this.items.size() - 1);
                }
            });
        }
    }

    /**
     * Resetting hasMore makes a footer bound later show its spinner again. Any exception is only
     * printed, so callers never see it.
     */
    public void clearItems() {
        try {
            hasMore = true;
            items.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an entry's id changes when an earlier entry is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder branches on these same two values, so the two methods must stay in
        // step.
        return items.get(position) != null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        Tracer.trace("holder instanceof DataViewHolder -> " + (vh instanceof DataViewHolder));
        if (vh instanceof DataViewHolder) {
            DataViewHolder holder = (DataViewHolder) vh;
            final Match match = items.get(position);
            // Picasso shows the default drawable while the photo loads and keeps it if the load
            // fails.
            Picasso.with(context)
                    .load(match.getPhoto())
                    .placeholder(R.drawable.profile_default_photo)
                    .error(R.drawable.profile_default_photo).into(holder.sivProfilePicture);
            holder.tvFullName.setText(match.getUserName());
            holder.tvDistance.setVisibility(View.GONE);
            // getCreateAt is read as seconds and multiplied by the long 1000L to get milliseconds.
            // The date is then formatted as day-month-year with two-digit day and month, so day 5
            // of month 3 becomes "05-03-" followed by the year.
            DateTime myDate = new DateTime(match.getCreateAt() * 1000L);
            String date = (myDate.getDayOfMonth() < 10 ? "0" + myDate.getDayOfMonth() : "" + myDate.getDayOfMonth()) +
                    "-" + (myDate.getMonthOfYear() < 10 ? "0" + myDate.getMonthOfYear() : "" + myDate.getMonthOfYear()) +
                    "-" + myDate.getYear();
            holder.tvTimeSinceMatch.setText(date);

            // Both branches set the visibility because holders are reused; a value of 1 hides the
            // add-friend button, and any other value shows it.
            if (match.getIsFriend() == 1)
                holder.ivAddAsFriend.setVisibility(View.GONE);

            else
                holder.ivAddAsFriend.setVisibility(View.VISIBLE);

            // The verified badge is shown only when getVerified() returns 1 and is hidden for any
            // other value, which again resets reused holders.
            if (match.getVerified() == 1)
                holder.ivVerified.setVisibility(View.VISIBLE);

            else
                holder.ivVerified.setVisibility(View.GONE);

            // GESTION DES CLICKS//////////////////////////////////////////////////////////////////
            holder.itemView.setTag(position);
            // These listeners capture the match bound in this call, so a click reports the match
            // most recently bound to this holder. The tag holds the bound position and is used
            // only in the trace.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracer.trace("POSITION IN ADAPTER: " + view.getTag().toString());
                    if (itemListener != null)
                        itemListener.onItemClick(view, match);
                }
            });

            holder.ivAddAsFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null)
                        itemListener.onAddFriendClick(view, match);
                }
            });

            holder.sivProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null)
                        itemListener.onItemClick(view, match);
                }
            });

            // The listener gets this adapter. Then the row's own match is removed from items, wherever
            // earlier removals moved it, the list is told, and hasMore is set to false.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null)
                        itemListener.onItemDelete(view, match, TinderMatchAdapter.this);
                    hasMore = false;
                    // notifyDataSetChanged rebinds every row, which refreshes the captured matches
                    // and tags of rows that moved up.
                    items.remove(match);
                    notifyDataSetChanged();
                }
            });
            holder.ivChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null)
                        itemListener.onChatClick(view, match);
                }
            });
        } else {
            // Footer row: the text is hidden first. When hasMore is false, the spinner is hidden
            // and the text is shown instead.
            ProgressViewHolder holder = (ProgressViewHolder) vh;
            holder.progressBar.setIndeterminate(true);
            holder.text.setVisibility(View.GONE);

            if (!hasMore) {
                holder.progressBar.setVisibility(View.GONE);
                holder.text.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        Tracer.trace("VIEWTYPE: " + viewType);
        // Type 0 gets a match row; every other type gets the footer layout.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_tinder_match, viewGroup, false);
            holder = new DataViewHolder(view, context);
        } else {
            view = inflater.inflate(R.layout.item_progress_bar, viewGroup, false);
            holder = new ProgressViewHolder(view, context);
        }
        return holder;
    }

    /**
     * Declares no methods; the adapter only checks whether one has been set, before its trace
     * line.
     */
    public interface OnLoadMoreListener {
    }

    /**
     * Row callbacks. onItemDelete also receives this adapter, and the adapter removes the match
     * itself right after the callback.
     */
    public interface OnItemActionListener<T> {
        void onItemClick(View view, T data);

        void onItemDelete(View view, T data, TinderMatchAdapter adapter);

        void onChatClick(View view, T data);

        void onAddFriendClick(View view, T data);
    }


    class DataViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_tinder_match_tv_full_name)
        TextView tvFullName;
        @BindView(R.id.item_tinder_match_tv_distance)
        TextView tvDistance;
        @BindView(R.id.item_tinder_match_tv_time)
        TextView tvTimeSinceMatch;
        @BindView(R.id.item_tinder_match_iv_profile)
        SvgImageView sivProfilePicture;
        @BindView(R.id.item_tinder_match_iv_verified)
        ImageView ivVerified;
        @BindView(R.id.item_tinder_match_iv_chat)
        ImageView ivChat;
        @BindView(R.id.item_tinder_match_iv_add)
        ImageView ivAddAsFriend;
        @BindView(R.id.item_tinder_match_iv_delete)
        ImageView ivDelete;

        /**
         * Holds the same view that was passed to super, so the ViewHolder's own itemView and this
         * field refer to one row view.
         */
        View itemView;

        public DataViewHolder(View itemView, Context ctx) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.footer_text)
        TextView text;
        @BindView(R.id.footer_progress_bar)
        ProgressBar progressBar;

        ProgressViewHolder(View v, Context ctx) {
            super(v);
            ButterKnife.bind(this, v);
            // Tints the spinner with the primary colour using MULTIPLY; this happens once, when
            // the footer holder is created.
            progressBar.getIndeterminateDrawable().setColorFilter(ctx.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }
    }
}
