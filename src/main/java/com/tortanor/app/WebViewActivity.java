/*
 * Opens the page from the "url" extra in a WebView, under a toolbar titled from the "title" extra.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;


/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getCharSequenceExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webView);
        // With a WebViewClient set, links followed in the page load inside this WebView rather
        // than in an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
