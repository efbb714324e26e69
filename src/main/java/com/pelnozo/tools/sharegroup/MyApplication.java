package com.pelnozo.tools.sharegroup;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import d.b.b.c.a.l;
import d.b.b.c.k.c_2;
import d.b.b.c.k.g;
import d.b.c.i.a_2;

/**
 * Application entry point; sets up libraries once per process before any activity or service is
 * created.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate(){
        super.onCreate();
        l.a(this);
        Fresco.initialize(this);
        FirebaseAnalytics.getInstance(this);
        // Fetches the messaging token asynchronously and stores it as "msg_token" in the "config"
        // preferences, the same key onNewToken overwrites.
        FirebaseInstanceId.g().a().a(new c_2<a_2>() {
            @Override
            public void a(g<a_2> task) {
                // On failure the previously stored token is left as it is.
                if (!task.d()) {
                    Log.w("MyApplication", "getInstanceId failed", task.a());
                    return;
                }
                String t = task.b().a();
                getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit()
                        .putString("msg_token", t)
                        .commit();
            }
        });
    }
}
