/*
 * Sends ordinary page loads back to the WebView and hands whatsapp:, tg: and intent: links to
 * another app, using the activity passed in to start that app. The same activity gets a callback
 * to close its progress dialog each time a page finishes loading. Nothing else is held between
 * calls.
 */
package app.group.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnozo.tools.sharegroup.ui.BaseActivity;

import java.net.URISyntaxException;

/**
 * Page callbacks for a group link: the activity's progress dialog is dismissed once a page is
 * done, and whatsapp:, tg: and intent: links are handed to the app that opens them.
 */
public class GroupWebViewClient extends WebViewClient {
    public final BaseActivity activity;

    public GroupWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load http, https and any other scheme in place.
        if (!url.startsWith("whatsapp:") && !url.startsWith("tg:") && !url.startsWith("intent:")) {
            return false;
        }
        try {
            // An intent: URL carries its own action, package and extras, so it is parsed with
            // URI_INTENT_SCHEME. The other two schemes are wrapped in a plain ACTION_VIEW of the
            // URL.
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | URISyntaxException e) {
            // no app opens this link
            e.printStackTrace();
        }
        // True is returned even when no app could be started, so the WebView never tries to load
        // these schemes as pages itself.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.dismissProgressDialog();
    }
}
