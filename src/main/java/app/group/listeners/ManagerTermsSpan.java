/*
 * Makes a span of text in ManagerGroupActivity clickable so that it opens the terms-of-use page in
 * WebViewActivity, doing the same as AddGroupTermsSpan but from a different activity.
 */
package app.group.listeners;

import android.text.style.ClickableSpan;
import android.view.View;

import com.pelnozo.tools.sharegroup.ui.WebViewActivity;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;

public class ManagerTermsSpan extends ClickableSpan {
    public final ManagerGroupActivity activity;

    public ManagerTermsSpan(ManagerGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WebViewActivity.start(activity, "Term of use", "https://www.linkhub.example/tos.html");
    }
}
