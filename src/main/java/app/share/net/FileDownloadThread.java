package app.share.net;

import com.pelnozo.tools.sharegroup.ui.mine.MineFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into a share folder under the external cache on this worker thread, then passes
 * the saved path to MineFragment.shareImageVia on the UI thread.
 */
public class FileDownloadThread extends Thread {

    public final MineFragment fragment;
    public final String url;
    public final String text;

    public FileDownloadThread(MineFragment fragment,String url,String text) {
        this.fragment = fragment;
        this.url=url;
        this.text=text;
    }

    @Override
    public void run() {
        // Taken while the fragment is attached: if the user leaves the screen during the
        // download, the activity still gives its cache folder and the UI thread.
        final android.app.Activity activity = fragment.getActivity();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            int code = connection.getResponseCode();
            // Only a 200 response writes a file; any other status ends the thread without a
            // callback.
            if (code == HttpURLConnection.HTTP_OK) {
                File filedir=new File(activity.getExternalCacheDir()+"/share");
                if (!filedir.exists()) {
                    // mkdir creates only this last level, so the external cache directory must
                    // already exist.
                    filedir.mkdir();
                }
                // The last path segment of the URL is used as the local file name
                String[] parts = url.split("/");
                String filename=parts[parts.length - 1];
                final File savefile = new File(filedir,filename);
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(savefile);
                byte buf[] = new byte[1024];
                int len;
                try {
                    // read returns -1 only at end of stream; a zero-length read just loops again.
                    while ((len = input.read(buf)) > -1) {
                        output.write(buf, 0, len);
                    }
                    output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A broken download is not shared, and no partial file stays for a later share.
                    savefile.delete();
                    return;
                } finally {
                    output.close();
                    input.close();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shared once the user has left the screen.
                        if (fragment.isAdded()) {
                            MineFragment.shareImageVia(fragment,text,savefile.getAbsolutePath());
                        }
                    }
                });
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}
