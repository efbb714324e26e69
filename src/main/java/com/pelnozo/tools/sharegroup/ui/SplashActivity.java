package com.pelnozo.tools.sharegroup.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import b.w.z;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.location.LocationActivity;

import app.task.DeepLinkSuccessListener;
import app.task.SplashFailureListener;
import d.b.b.c.d.m.a0.c_2;
import d.b.b.c.k.c0;
import d.b.b.c.k.g;
import d.b.b.c.k.i;
import d.b.b.c.k.t;
import d.b.b.c.k.v;
import d.b.c.g.d.f;
import d.b.c.g.d.m;

/**
 * Launch screen. After 2.5 s it routes to LocationActivity or MainActivity while a dynamic link is
 * being resolved.
 */
public class SplashActivity extends AppCompatActivity {

    public Handler launchHandler = new Handler();
    public Runnable launchTask = new Runnable() {
        @Override
        public void run() {

            // The flag defaults to true, so the first launch always goes to LocationActivity.
            boolean first = sharedPrefs.getBoolean("first", true);
            Bundle bdl = new Bundle();
            bdl.putBoolean("first", first);
            FirebaseAnalytics.getInstance(SplashActivity.this).a("init_app", bdl);
            if (first) {
                startActivity(new Intent(SplashActivity.this, LocationActivity.class));
                // commit() writes synchronously, so the flag is stored before this activity
                // finishes.
                sharedPrefs.edit().putBoolean("first", false).commit();
                SplashActivity.this.finish();
            } else {
                // Later launches also go to LocationActivity while coarse location is not granted.
                // In the event, "state" true means not granted.
                if (b.i.f.a_2.a(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    Bundle extra = new Bundle();
                    extra.putBoolean("state", true);
                    FirebaseAnalytics.getInstance(SplashActivity.this).a("CHECK_PERMISSION", extra);
                    Intent intent = new Intent(SplashActivity.this, LocationActivity.class);
                    startActivity(intent);
                } else {
                    Bundle extra = new Bundle();
                    extra.putBoolean("state", false);
                    FirebaseAnalytics.getInstance(SplashActivity.this).a("CHECK_PERMISSION", extra);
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

        sharedPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);

        // Routing runs on this timer and does not wait for the link lookup below.
        launchHandler.postDelayed(launchTask, 2500);

        // Resolve the dynamic link from the intent data, unless the link data is already attached.
        d.b.c.g.a_2 dynamicLinks = d.b.c.g.a_2.a();
        Intent intent = getIntent();
        f dynamicLinksImpl = (f) dynamicLinks;
        g resolveTask = dynamicLinksImpl.a.a(new m(dynamicLinksImpl.b, intent.getDataString()));
        Parcelable.Creator<d.b.c.g.d.a_2> creator = d.b.c.g.d.a_2.CREATOR;
        // Link data already attached as parcel bytes takes precedence over resolving the intent's
        // data string.
        byte[] linkBytes = intent.getByteArrayExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        c_2 parsed;
        if (linkBytes == null) {
            parsed = null;
        } else {
            z.a(creator);
            Parcel parcel = Parcel.obtain();
            // The bytes are unmarshalled into a pooled Parcel and rewound to position 0 before
            // reading. The Parcel is recycled afterwards.
            parcel.unmarshall(linkBytes, 0, linkBytes.length);
            parcel.setDataPosition(0);
            parsed = creator.createFromParcel(parcel);
            parcel.recycle();
        }
        d.b.c.g.d.a_2 linkData = (d.b.c.g.d.a_2) parsed;
        d.b.c.g.b_2 pendingLinkData;
        if (linkData != null) {
            pendingLinkData = new d.b.c.g.b_2(linkData);
        } else {
            pendingLinkData = null;
        }
        g task = pendingLinkData != null ? z.c(pendingLinkData) : resolveTask;

        c0 taskImpl = (c0) task;
        DeepLinkSuccessListener successListener = new DeepLinkSuccessListener(this);
        v successEntry = new v<>(i.a, successListener);
        // Each listener is registered both on the task and against this activity, success first
        // and then failure.
        taskImpl.b_4.a(successEntry);
        c0.a_2.a(this).a(successEntry);
        taskImpl.f();
        SplashFailureListener failureListener = new SplashFailureListener(SplashActivity.this);
        t failureEntry = new t<>(i.a, failureListener);
        taskImpl.b_4.a(failureEntry);
        c0.a_2.a(this).a(failureEntry);
        taskImpl.f();
    }
}
