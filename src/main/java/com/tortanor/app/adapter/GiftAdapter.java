/*
 * RecyclerView adapter over the gift catalogue. Each holder keeps its image and price views, and
 * binding formats the price with label_gift_cost and loads the picture with a loading placeholder.
 */
package com.tortanor.app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tortanor.app.R;
import com.tortanor.app.model.Gift;

import java.util.ArrayList;

/**
 * The gift catalogue's grid: each gift's picture and price in credits.
 */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
    private final Activity activity;
    private final ArrayList<Gift> gifts;

    public GiftAdapter(Activity activity, ArrayList<Gift> gifts) {
        this.activity = activity;
        this.gifts = gifts;
    }

    /**
     * Looks up the two views once per inflated layout, so binding a recycled holder does not
     * search the layout again.
     */
    static class GiftViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView cost;

        GiftViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.giftImg);
            cost = (TextView) view.findViewById(R.id.giftCost);
        }
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, since RecyclerView
        // attaches the holder's view itself.
        return new GiftViewHolder(LayoutInflater.from(activity).inflate(R.layout.gift_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        Gift gift = gifts.get(position);
        // The gift's cost fills the format argument of label_gift_cost.
        holder.cost.setText(activity.getString(R.string.label_gift_cost, gift.getCost()));
        Picasso.with(activity).load(gift.getImgUrl()).placeholder(R.drawable.img_loading).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }
}
