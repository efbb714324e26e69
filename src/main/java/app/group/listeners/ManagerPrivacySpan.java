/*
 * Makes a span of text clickable so that tapping it opens the privacy policy page in
 * WebViewActivity under the title "Privacy policy", started from ManagerGroupActivity.
 */
package app.group.listeners;

import android.text.style.ClickableSpan;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.WebViewActivity;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

public class ManagerPrivacySpan extends ClickableSpan {
    public final ManagerGroupActivity activity;

    public ManagerPrivacySpan(ManagerGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WebViewActivity.start(activity, "Privacy policy", "https://www.linkhub.example/policy.html");

    }
}
