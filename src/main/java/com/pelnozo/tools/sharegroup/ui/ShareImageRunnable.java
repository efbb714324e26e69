/*
 * Runs on the UI thread after a download completes and passes the download thread's text and the
 * saved file's absolute path to its activity's shareImage.
 */
package com.pelnozo.tools.sharegroup.ui;

import java.io.File;

public class ShareImageRunnable implements Runnable{
    public final ImageDownloadThread downloadThread;
    public final File file;

    public ShareImageRunnable(ImageDownloadThread downloadThread, File downloadedFile) {
        this.downloadThread = downloadThread;
        file = downloadedFile;
    }

    @Override
    public void run() {
        downloadThread.activity.shareImage(downloadThread.text, file.getAbsolutePath());
    }
}
