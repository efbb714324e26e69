/*
 * Grants the four normal permissions and creates every content provider the package declares, with
 * the highest initOrder first. Any failure to read the package info or load a provider class
 * becomes an IllegalStateException, so test start-up fails at once instead of running with a
 * provider missing.
 */
package com.pelnozo.tools.sharegroup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Arrays;

/**
 * The host's part that Robolectric leaves out (Robolectric uses this class instead of MyApplication):
 * Android grants the normal permissions at install and runs the manifest's content providers, highest
 * initOrder first, before Application.onCreate. Nothing more.
 */
public class TestMyApplication extends MyApplication {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK);
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo p : providers) {
                Robolectric.buildContentProvider((Class) Class.forName(p.name)).create(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs last, so MyApplication's own setup finds the permissions granted and the providers
        // already created.
        super.onCreate();
    }
}
