/*
 * Shows NotificationsFragment in the shared container layout under the notifications title. The
 * fragment is added only on a fresh start, so after recreation the restored fragment is kept
 * instead of a second one being stacked.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The notifications list, opened from the drawer header and from push messages.
 */
public class NotificationsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.label_notifications);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new NotificationsFragment()).commit();
        }
    }
}
