/*
 * Shows the account's credit count and lets the user buy a pack of 100 or 500 credits. Each button
 * starts a store purchase, and Billing reports back through onPurchase. On a paid result,
 * onPurchase asks the server to credit the SKU, then stores and shows the new total from the
 * reply.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import billing.Billing;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.app.App;

import org.json.JSONObject;

/**
 * The credits balance, and credit packs bought through the store's in-app billing. Only a paid
 * purchase is credited (account.buyCredits).
 */
public class BalanceActivity extends AppCompatActivity implements Billing.Listener {
    private TextView balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.label_credits);
        balance = (TextView) findViewById(R.id.balance);
        // The same SKU string is later sent to the server as the "sku" field.
        findViewById(R.id.buy100Btn).setOnClickListener(v -> Billing.purchase("credits_100", this));
        findViewById(R.id.buy500Btn).setOnClickListener(v -> Billing.purchase("credits_500", this));
        showBalance();
    }

    private void showBalance() {
        // Reads the count cached in App, so it is only as fresh as the last setCredits call.
        balance.setText(getString(R.string.label_credits) + ": " + App.getInstance().getCredits());
    }

    @Override
    public void onPurchase(final String sku, boolean paid) {
        // An unpaid result only shows a message; nothing is sent to the server.
        if (!paid) {
            Toast.makeText(this, R.string.msg_purchase_not_completed, Toast.LENGTH_SHORT).show();
            return;
        }
        App.getInstance().post("https://app.datingservice.example/api/v1412/method/account.buyCredits.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing "error" field counts as an error, so only an explicit false
                        // updates the stored credits and the label.
                        if (!response.optBoolean("error", true)) {
                            App.getInstance().setCredits(response.optInt("credits"));
                            showBalance();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(BalanceActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, "sku", sku);
    }
}
