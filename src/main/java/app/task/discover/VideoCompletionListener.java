/*
 * Completion callback for a preview video; the adapter argument is not kept, and onCompletion
 * takes no action.
 */
package app.task.discover;

import android.media.MediaPlayer;

import com.pelnozo.tools.sharegroup.ui.discover.ImagePreviewActivity;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public VideoCompletionListener(ImagePreviewActivity.PreviewPagerAdapter adapter) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }
}
