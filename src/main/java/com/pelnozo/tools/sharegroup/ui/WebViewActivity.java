/*
 * Loads a URL in a WebView under a title, both given to start as intent extras and read back in
 * onCreate. GroupWebViewClient handles page finish and app links, with this activity as its host.
 */
package com.pelnozo.tools.sharegroup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelnozo.tools.sharegroup.R;

import app.group.listeners.GroupWebViewClient;

/**
 * Shows one web page (terms, policy, a Telegram group link) under its title; Up closes it.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Starts from the caller's context, so a caller that is not an activity may need a new-task
     * flag.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The Up arrow is shown, and the back navigation behind it is handled elsewhere.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        // JavaScript is enabled so the loaded pages can run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GroupWebViewClient(this));
        // The page loads only after the client is set, so even the first page's links and its
        // finish callback go through GroupWebViewClient.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
