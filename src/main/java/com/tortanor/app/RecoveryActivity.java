/*
 * Shows the password recovery screen: a titled toolbar in the shared container layout, with the
 * recovery fragment placed in its body.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts PasswordRecoveryFragment, which closes this screen once the reset link is sent.
 */
public class RecoveryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.label_recovery);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment it already holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new PasswordRecoveryFragment()).commit();
        }
    }
}
