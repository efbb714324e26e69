/*
 * Downloads one URL into a "share" folder under the activity's external cache on its own thread.
 * It then posts a ShareImageRunnable to the activity's UI thread to share the saved file with the
 * stored text. A non-200 response or any IOException ends the thread without sharing.
 */
package com.pelnozo.tools.sharegroup.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadThread extends Thread{

    public final String url;
    public final String text;
    /**
     * Kept for the whole download; it supplies the cache directory, the UI thread and shareImage.
     */
    public final BaseActivity activity;

    public ImageDownloadThread(BaseActivity activity, String url, String text) {
        this.activity = activity;
        this.url = url;
        this.text = text;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Connecting and each read have a 60 s limit.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File cacheDir = new File(activity.getExternalCacheDir()+ "/share");
                // mkdir creates only the "share" folder itself, so the external cache directory
                // above it must already exist.
                if(!cacheDir.exists()){
                    cacheDir.mkdir();
                }
                // The file name is the URL's last path segment, with ".jpg" appended unless it
                // already ends in one of the four listed extensions. For example, ".../b/pic"
                // becomes "pic.jpg", while ".../clip.mp4" stays as is. A file with the same name
                // is overwritten.
                String filename = url.split("/")[url.split("/").length - 1];
                if(!filename.endsWith(".jpg") && !filename.endsWith(".png") && !filename.endsWith(".gif") && !filename.endsWith(".mp4"))
                    filename += ".jpg";
                File file = new File(cacheDir, filename);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);

                int count = 0;
                byte[] buffer = new byte[1024];
                try{
                    // read returns -1 at end of stream. An IOException in the middle ends the
                    // download: the partial file is deleted and nothing is shared.
                    while ((count = in.read(buffer)) > -1) {
                        out.write(buffer, 0, count);
                    }
                    out.flush();
                } catch (IOException e){
                    e.printStackTrace();
                    file.delete();
                    return;
                } finally {
                    out.close();
                    in.close();
                }

                // Once the download is complete, share the file on the UI thread.
                activity.runOnUiThread(new ShareImageRunnable(this, file));
            }

        } catch (IOException e) {
            // Connect, response and stream-open failures end up here, and nothing is shared.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on every exit, including the early return after a failed copy.
                connection.disconnect();
            }
        }
    }
}
