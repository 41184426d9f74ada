/*
 * Model for one swipeable card in a SwipePlaceHolderView: the library inflates swipable_card_view,
 * fills the @View fields and then calls onResolved to show one photo and its owner's details.
 * Swiping in reports an accept and swiping out a reject to the optional CardListener, and a
 * rejected card is added to the view again. A tap on the author's photo opens that profile.
 */
package com.tortanor.app.module.tinder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.tortanor.app.ProfileActivity;
import com.tortanor.app.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;

@Layout(R.layout.swipable_card_view)
public class TinderCard {

    private Context context;
    private UserInfo author;
    private PhotoInfo item;
    private SwipePlaceHolderView placeHolderView;
    /**
     * May be null; every callback checks it before use.
     */
    private CardListener listener;

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_iv_profile)
    private ImageView profileImage;

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_tv_age)
    private TextView ageText;

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_tv_location)
    private TextView locationText;

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_tv_distance)
    private TextView distanceText;

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_iv_verified)
    private ImageView verifiedIcon;

    @com.mindorks.placeholderview.annotations.View(R.id.imageViewProfilePhoto)
    private CircularImageView profilePhoto;


    private boolean swipeEnabled = true;

    public TinderCard(Context context, UserInfo author, PhotoInfo item,
                      SwipePlaceHolderView placeHolderView, CardListener listener) {
        swipeEnabled = true;
        this.context = context;
        this.author = author;
        this.placeHolderView = placeHolderView;
        this.listener = listener;
        this.item = item;
    }

    @Resolve
    private void onResolved() {
        // The card photo is always loaded; the author photo only when its URL is non-empty,
        // otherwise the layout's image stays.
        Picasso.with(context).load(item.getImageUrl()).placeholder(R.drawable.profile_default_photo).into(profileImage);

        if (author.getPhotoUrl() != null && author.getPhotoUrl().length() > 0) {
            Picasso.with(context).load(author.getPhotoUrl()).placeholder(R.drawable.profile_default_photo).into(profilePhoto);
        }

        profilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(context, ProfileActivity.class);
                sendIntent.putExtra("profileId", Long.valueOf(author.getUserId()));
                context.startActivity(sendIntent);
            }
        });
        ageText.setText(author.getFullName() + ", " + author.getAge());
        distanceText.setText(author.getDistanceText());
        locationText.setText(author.getLocation());

        // The icon follows the author's VIP flag and is removed from layout when it is false.
        verifiedIcon.setVisibility(author.isVip() ? View.VISIBLE : View.GONE);
    }

    @SwipeIn
    private void onSwipeIn() {
        if (listener != null) listener.onAccept(author);
    }

    @SwipeOut
    private void onSwipedOut() {
        if (listener != null) listener.onReject(author);
        // The same card is appended to the view again, so a rejected profile comes back later in
        // the deck.
        placeHolderView.addView(this);
    }

    /**
     * With no ids given, the click is bound to the card's root view by TinderCard_ViewBinding.
     */
    @OnClick
    public void onClick() {
        if (listener != null) listener.onCardClick(author);
    }

    public interface CardListener {
        void onAccept(UserInfo author);

        void onReject(UserInfo author);

        void onCardClick(UserInfo author);
    }

}
