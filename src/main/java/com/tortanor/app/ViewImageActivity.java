/*
 * Fetches a single gallery item by id and shows its picture and comment. The request goes through
 * App.post with the "itemId" extra. The reply's "item" object sets the comment text, and Picasso
 * loads its image with a camera placeholder. If the item has a non-empty video address, tapping
 * the image opens VideoViewActivity with that address. A reply without an item, or a network
 * failure, only shows a toast and leaves the views as they are.
 */
package com.tortanor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tortanor.app.app.App;

import org.json.JSONObject;

/**
 * One photo or video of a gallery, the one named by the "itemId" extra, with its comment. A tap
 * on a video's image plays it.
 */
public class ViewImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.label_photo);
        final ImageView image = (ImageView) findViewById(R.id.image);
        final TextView comment = (TextView) findViewById(R.id.comment);

        App.getInstance().post("https://app.photoshare.example/api/v1412/method/photos.getById.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject item = response.optJSONObject("item");
                        // optJSONObject returns null when "item" is missing or is not an object,
                        // and both cases count as a loading error.
                        if (item == null) {
                            Toast.makeText(ViewImageActivity.this, R.string.error_data_loading, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        comment.setText(item.optString("comment"));
                        Picasso.with(ViewImageActivity.this).load(item.optString("imgUrl")).placeholder(R.drawable.ic_action_camera).into(image);
                        // optString gives "" for a missing key, so an item without a video gets no
                        // click handler and stays a plain photo.
                        final String videoUrl = item.optString("videoUrl");
                        if (!videoUrl.isEmpty()) {
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The final local videoUrl is captured by the listener, so a
                                    // tap always plays the address from this reply.
                                    startActivity(new Intent(ViewImageActivity.this, VideoViewActivity.class).putExtra("videoUrl", videoUrl));
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ViewImageActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, "itemId", Long.toString(getIntent().getLongExtra("itemId", 0)));
    }
}
