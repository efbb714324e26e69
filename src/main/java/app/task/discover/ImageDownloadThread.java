package app.task.discover;

import com.pelnozo.tools.sharegroup.ui.discover.DiscoverFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into the external cache's "share" folder, then shares its path with the text
 * on the UI thread.
 */
public class ImageDownloadThread extends Thread {

    public final String url;

    public final String text;

    public final DiscoverFragment fragment;

    public ImageDownloadThread(DiscoverFragment fragment, String url, String text) {
        this.fragment = fragment;
        this.url = url;
        this.text = text;
    }

    @Override
    public void run() {
        // Taken while the fragment is attached: if the user leaves the screen during the
        // download, the activity still gives its cache folder and the UI thread.
        final android.app.Activity activity = fragment.getActivity();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // 60 * 1000 gives a 60 000 ms connect timeout, and the same limit for each read.
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);

            // Any non-200 reply ends the thread with no file and no share.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                File cacheDir = new File(activity.getExternalCacheDir() + "/share");

                if (!cacheDir.exists()) {
                    // mkdir creates only this last folder; the cache dir above it must already
                    // exist.
                    cacheDir.mkdir();
                }

                String[] parts = url.split("/");

                // The name is the URL's last path segment, e.g. ".../img/a.jpg" gives "a.jpg"; a
                // repeated name overwrites the earlier file.
                String name = parts[parts.length - 1];

                File localFile = new File(cacheDir, name);

                InputStream is = connection.getInputStream();

                OutputStream output = new FileOutputStream(localFile);
                try {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) > -1) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A broken download is not shared, and no partial file stays for a later share.
                    localFile.delete();
                    return;
                } finally {
                    output.close();
                    is.close();
                }

                // Sharing touches the UI, so it is posted from this worker thread to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shared once the user has left the screen.
                        if (fragment.isAdded()) {
                            fragment.shareImage(text, localFile.getAbsolutePath());
                        }
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
