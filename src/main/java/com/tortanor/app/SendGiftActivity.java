/*
 * Builds a gift form in code inside the shared container layout: the gift image, a message field
 * and a send button. Pressing send disables the button and posts the gift id, recipient and
 * message through App.post. A reply without an error stores the returned credit balance, returns
 * RESULT_OK and closes the screen. An error reply or a network failure shows a toast and enables
 * the button again.
 */
package com.tortanor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tortanor.app.app.App;

import org.json.JSONObject;

/**
 * Sends the chosen gift (extras giftId, giftTo, giftCost, imgUrl) with a message; the credits it
 * costs are spent and the result is OK once the server has it.
 */
public class SendGiftActivity extends AppCompatActivity {
    /**
     * Kept as a field so that both response callbacks can enable the button again after a failed
     * attempt.
     */
    private Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.title_activity_select_gift);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        final EditText message = new EditText(this);
        message.setHint(R.string.label_gift_message);
        send = new Button(this);
        send.setText(R.string.action_send);
        // The image gets the full width and a fixed height of 400 pixels, since LayoutParams sizes
        // are in pixels.
        form.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        form.addView(message);
        form.addView(send);
        ((ViewGroup) findViewById(R.id.container_body)).addView(form);
        Picasso.with(this).load(getIntent().getStringExtra("imgUrl")).placeholder(R.drawable.img_loading).into(image);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before posting, so further taps cannot send the same gift again while
                // the request is pending.
                v.setEnabled(false);
                send(message.getText().toString());
            }
        });
    }

    private void send(final String message) {
        App.getInstance().post("https://app.example/api/v1412/method/gifts.send.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optBoolean defaults to true here, so a reply without an "error" field
                        // also counts as a failure. The balance is only updated from a reply that
                        // says error is false.
                        if (response.optBoolean("error", true)) {
                            // 104: too few credits.
                            Toast.makeText(SendGiftActivity.this, response.optInt("error_code") == 104 ? R.string.error_credits : R.string.error_action,
                                    Toast.LENGTH_SHORT).show();
                            send.setEnabled(true);
                            return;
                        }
                        // The balance comes from the server's reply and replaces the cached value;
                        // giftCost is not subtracted locally.
                        App.getInstance().setCredits(response.optInt("credits"));
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SendGiftActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                        send.setEnabled(true);
                    }
                }, "giftId", Long.toString(getIntent().getLongExtra("giftId", 0)),
                "giftTo", Long.toString(getIntent().getLongExtra("giftTo", 0)), "message", message);
    }
}
