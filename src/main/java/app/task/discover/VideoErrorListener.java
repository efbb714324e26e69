/*
 * Error callback for a preview video that keeps nothing from the adapter.
 */
package app.task.discover;

import android.media.MediaPlayer;

import com.pelnozo.tools.sharegroup.ui.discover.ImagePreviewActivity;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {

    public VideoErrorListener(ImagePreviewActivity.PreviewPagerAdapter adapter) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // False marks the error unhandled, so MediaPlayer goes on to call its completion listener.
        return false;
    }
}
