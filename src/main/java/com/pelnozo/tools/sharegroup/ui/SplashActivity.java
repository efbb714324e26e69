/*
 * Routes a launch after a 2.5-second splash. The first run goes to LocationActivity, while later
 * runs go to LocationActivity when coarse location isn't granted and to MainActivity when it is,
 * and each choice is logged to Firebase Analytics. Meanwhile onCreate asks Firebase Dynamic Links
 * to resolve a link from the launch intent and hands the outcome to two listener classes. The
 * config preferences file keeps the first-run flag between launches.
 */
package com.pelnozo.tools.sharegroup.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.location.LocationActivity;

import app.task.DeepLinkSuccessListener;
import app.task.SplashFailureListener;

public class SplashActivity extends AppCompatActivity {

    /**
     * Constructed on the main thread, so the delayed task runs there.
     */
    public Handler launchHandler = new Handler();
    public Runnable launchTask = new Runnable() {
        @Override
        public void run() {

            // A missing key counts as a first run.
            boolean first = sharedPrefs.getBoolean("first", true);
            Bundle bundle = new Bundle();
            bundle.putBoolean("first", first);
            FirebaseAnalytics.getInstance(SplashActivity.this).logEvent("init_app", bundle);
            if (first) {
                startActivity(new Intent(SplashActivity.this, LocationActivity.class));
                // commit writes synchronously, so the flag is stored before this activity
                // finishes, and later launches take the permission branch.
                sharedPrefs.edit().putBoolean("first", false).commit();
                SplashActivity.this.finish();
            } else {
                // The CHECK_PERMISSION state is logged as true when the permission is missing and
                // as false when it is granted.
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    Bundle extra = new Bundle();
                    extra.putBoolean("state", true);
                    FirebaseAnalytics.getInstance(SplashActivity.this).logEvent("CHECK_PERMISSION", extra);
                    Intent intent = new Intent(SplashActivity.this, LocationActivity.class);
                    startActivity(intent);
                } else {
                    Bundle extra = new Bundle();
                    extra.putBoolean("state", false);
                    FirebaseAnalytics.getInstance(SplashActivity.this).logEvent("CHECK_PERMISSION", extra);
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                SplashActivity.this.finish();
            }
        }
    };

    public SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Assigned before the task is posted, and the task reads it only when it fires.
        sharedPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);

        // The routing fires 2.5 seconds from now unless onDestroy removes it first.
        launchHandler.postDelayed(launchTask, 2500);

        // Resolve the dynamic link from the intent data, unless the link data is already attached.
        DeepLinkSuccessListener successListener = new DeepLinkSuccessListener(this);
        SplashFailureListener failureListener = new SplashFailureListener(SplashActivity.this);
        // Both listeners are bound to this activity (removed when it stops), success first.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, successListener)
                .addOnFailureListener(this, failureListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the splash (back, or a rotation that builds a new one) cancels its routing.
        launchHandler.removeCallbacks(launchTask);
    }
}
