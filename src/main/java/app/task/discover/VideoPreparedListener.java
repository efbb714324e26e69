/*
 * Once a preview video is prepared, seeks its VideoView to 1000 ms, so it starts one second in
 * rather than at the first frame; the adapter argument is not kept.
 */
package app.task.discover;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.pelnozo.tools.sharegroup.ui.discover.ImagePreviewActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final VideoView view;

    public VideoPreparedListener(ImagePreviewActivity.PreviewPagerAdapter adapter, VideoView view) {
        this.view = view;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        view.seekTo(1000);
    }
}
