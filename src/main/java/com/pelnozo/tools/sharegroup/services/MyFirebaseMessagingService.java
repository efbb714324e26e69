/*
 * Turns incoming Firebase data messages into notifications that show a title and a downloaded
 * image. onMessageReceived reads the "text", "id" and "imgUrl" fields, builds an intent for the
 * "DISCOVER_DETAIL_ACTION" action and passes everything to showNotification. showNotification
 * fetches the decoded image through Fresco and posts the notification from the subscriber callback
 * once the bitmap arrives. onNewToken stores each refreshed token under the same "config"
 * preference key that the application class writes at startup.
 */
package com.pelnozo.tools.sharegroup.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnozo.tools.sharegroup.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Null until the first notification is built; the image callback fetches the system service
     * then and reuses it for later messages.
     */
    public NotificationManager notificationManager;

    /**
     * Returns before anything is shown, because the notification is posted later from the image
     * callback. It uses the given id, so a second message with the same id replaces the first. If
     * the image fetch fails, nothing is posted because onFailureImpl is empty.
     */
    public void showNotification(final int id, final String title, Uri imgUri, PendingIntent pendingIntent) {
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(imgUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);
        // CallerThreadExecutor runs the callbacks directly on the thread that delivers the result,
        // so the notification is built on that thread rather than on a separate executor.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                Notification notification;
                // Android 8.0 (API 26) and later require a channel for every notification.
                // Creating a channel whose id already exists does not add another, so calling this
                // for each message still leaves one channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("channel_2020", "channel_name_2020", NotificationManager.IMPORTANCE_HIGH);
                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    notificationManager.createNotificationChannel(channel);
                    RemoteViews remoteViews = new RemoteViews(MyFirebaseMessagingService.this.getPackageName(), R.layout.notification_small_layout);
                    remoteViews.setTextViewText(R.id.notify_title, title);
                    remoteViews.setImageViewBitmap(R.id.notify_img, bitmap);
                    RemoteViews remoteViewBig =
                            new RemoteViews(MyFirebaseMessagingService.this.getPackageName(), R.layout.notification_big_layout);
                    remoteViewBig.setImageViewBitmap(R.id.notify_big_img, bitmap);
                    remoteViewBig.setTextViewText(R.id.notify_title, title);
                    // The platform builder is bound to the channel id created above and gets the
                    // custom collapsed and expanded views.
                    notification = new Notification.Builder(MyFirebaseMessagingService.this, "channel_2020")
                            .setContentIntent(pendingIntent)
                            .setCustomContentView(remoteViews)
                            .setCustomBigContentView(remoteViewBig)
                            .setSmallIcon(R.drawable.ic_stat_group)
                            .setNumber(1)
                            .setAutoCancel(true)
                            .build();
                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                }else{
                    RemoteViews remoteViews = new RemoteViews(MyFirebaseMessagingService.this.getPackageName(), R.layout.notification_small_layout);
                    remoteViews.setTextViewText(R.id.notify_title, title);
                    remoteViews.setImageViewBitmap(R.id.notify_img, bitmap);
                    RemoteViews remoteViewBig =
                            new RemoteViews(MyFirebaseMessagingService.this.getPackageName(), R.layout.notification_big_layout);
                    remoteViewBig.setImageViewBitmap(R.id.notify_big_img, bitmap);
                    remoteViewBig.setTextViewText(R.id.notify_title, title);

                    // Below API 26 channels do not exist, so no channel id is given. This path
                    // also sets a plain title and empty text next to the custom views.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, null);
                    builder.setContentTitle(title);
                    builder.setContentText("");
                    builder.setCustomContentView(remoteViews);
                    builder.setSmallIcon(R.drawable.ic_stat_group);
                    builder.setContentIntent(pendingIntent);
                    builder.setCustomBigContentView(remoteViewBig);
                    builder.setAutoCancel(true);
                    notification = builder.build();
                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                }
                notificationManager.notify(id, notification);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {

            }
        }, CallerThreadExecutor.getInstance());

        GenericDraweeHierarchy genericDraweeHierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        DraweeHolder  draweeHolder = DraweeHolder.create(genericDraweeHierarchy, this);
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setOldController(draweeHolder.getController())
                .setImageRequest(request)
                .build();
        controller.onClick();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            // Logged first, before any field is parsed, so the count includes messages that fail
            // below.
            FirebaseAnalytics.getInstance(this).logEvent("REMOTE_MSG_RECEIVED", null);
            Intent intent = new Intent("DISCOVER_DETAIL_ACTION");
            intent.putExtra("text", remoteMessage.getData().get("text"));
            intent.putExtra("id", Integer.parseInt(remoteMessage.getData().get("id")));
            String imgUrl = remoteMessage.getData().get("imgUrl");
            String title = remoteMessage.getData().get("text");
            int id = Integer.parseInt(remoteMessage.getData().get("id"));

            // The message id doubles as the PendingIntent request code, so each id gets its own
            // pending intent. FLAG_CANCEL_CURRENT replaces an earlier one for the same id so its
            // extras are current.
            showNotification(id, title, Uri.parse(imgUrl), PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        } catch (Exception e) {

        }

    }

    @Override
    public void onNewToken(String token) {
        getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit()
                .putString("msg_token", token)
                .commit();
    }

}
