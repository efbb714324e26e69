/*
 * Initializes the ad SDK, the Fresco image pipeline and Firebase Analytics once per process, then
 * asynchronously fetches the Firebase instance-ID token and stores it under "msg_token" in the
 * private "config" preferences, the same key the messaging service writes when the token changes.
 */
package com.pelnozo.tools.sharegroup;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class MyApplication extends Application {

    @Override
    public void onCreate(){
        super.onCreate();
        MobileAds.initialize(this);
        Fresco.initialize(this);
        FirebaseAnalytics.getInstance(this);
        // The listener runs after onCreate has returned; if the fetch fails, only a warning is
        // logged and any stored token is left as it was.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("MyApplication", "getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit()
                        .putString("msg_token", token)
                        .commit();
            }
        });
    }
}
