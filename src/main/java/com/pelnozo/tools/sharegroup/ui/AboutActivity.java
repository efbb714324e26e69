/*
 * Shows the about screen: a version label, a tap target that opens the group invite link through
 * openWhatsAppGroup, and an email row that starts a compose-email intent. Preference loading,
 * up-button handling and the progress dialog come from BaseActivity.
 */
package com.pelnozo.tools.sharegroup.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import app.group.listeners.GroupWebViewClient;

import com.pelnozo.tools.sharegroup.R;

public class AboutActivity extends BaseActivity {

    /**
     * Loads the group invite link in an off-screen WebView with JavaScript enabled, and
     * GroupWebViewClient receives its page callbacks. The progress dialog is shown first; nothing
     * in this method dismisses it.
     */
    public static void openWhatsAppGroup(AboutActivity activity){
        activity.showProgressDialog(activity);
        WebView webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("https://chat.whatsapp.com/INVITE_CODE");
        webView.setWebViewClient(new GroupWebViewClient(activity));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Assumes the theme supplies an action bar, since getSupportActionBar returns null
        // otherwise. The up press itself is handled in BaseActivity.onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.ver_tv)).setText("V1.8");
        findViewById(R.id.whatsapp_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper is static, so the activity is passed in explicitly.
                openWhatsAppGroup(AboutActivity.this);
            }
        });
        findViewById(R.id.email_rv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:contact@app.example")); // only email apps should handle this
                    // Subject and body are both prefilled with the same text.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Email us");
                    intent.putExtra(Intent.EXTRA_TEXT, "Email us");

                    // With no mail app installed, startActivity throws ActivityNotFoundException,
                    // which is caught and ignored, so the tap does nothing.
                    startActivity(intent);
                }catch (ActivityNotFoundException exception){

                }
            }
        });
    }

}
