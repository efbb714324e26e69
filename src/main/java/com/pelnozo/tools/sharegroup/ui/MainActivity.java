/*
 * Hosts the three main tabs (home, discover, mine) in a ViewPager that is kept in step with a
 * bottom navigation bar. A tapped nav item selects its page through selectTab, and a selected page
 * selects its nav item. On creation it also starts AdvertIdTask on a background thread and
 * subscribes to the "all" messaging topic. It receives AMap location callbacks and destroys the
 * location client with the activity. A back press exits only when it comes within two seconds of
 * the previous one.
 */
package com.pelnozo.tools.sharegroup.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import app.task.AdvertIdTask;
import app.group.ui.TabPagerAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.discover.DiscoverFragment;
import com.pelnozo.tools.sharegroup.ui.home.HomeFragment;
import com.pelnozo.tools.sharegroup.ui.mine.MineFragment;

import java.util.Date;

public class MainActivity extends BaseActivity implements AMapLocationListener {

    public BottomNavigationView bottomNavigation;
    public ViewPager viewPager;

    /**
     * onDestroy releases it only when it is non-null.
     */
    public AMapLocationClient locationClient = null;
    /**
     * Time in ms of the back press that showed the exit toast. It starts at 0, so the first press
     * always just shows the toast.
     */
    public long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.navigation);

        viewPager = findViewById(R.id.viewPager);
        // Fragments and titles are added in the same order as the page indexes used by selectTab
        // and onPageSelected: 0 home, 1 discover (navigation_tools), 2 mine.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        HomeFragment homeFragment = new HomeFragment();
        tabPagerAdapter.fragments.add(homeFragment);
        tabPagerAdapter.titles.add("");
        DiscoverFragment discoverFragment = new DiscoverFragment();
        tabPagerAdapter.fragments.add(discoverFragment);
        tabPagerAdapter.titles.add("");
        MineFragment mineFragment = new MineFragment();
        tabPagerAdapter.fragments.add(mineFragment);
        tabPagerAdapter.titles.add("");
        viewPager.setAdapter(tabPagerAdapter);
        // Bottom navigation bar
        bottomNavigation = findViewById(R.id.navigation);
        // A null tint list keeps the icons' own colors instead of the default tint.
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected.
                selectTab(item.getItemId());
                return true;
            }
        });
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                bottomNavigation.setSelectedItemId(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page index back to its nav item. setSelectedItemId fires the selection
                // listener, whose selectTab call targets the page already showing, so it does not
                // move the pager.
                switch (position){
                    case 0:
                        bottomNavigation.setSelectedItemId(R.id.navigation_home);
                        break;
                    case 1:
                        bottomNavigation.setSelectedItemId(R.id.navigation_tools);
                        break;
                    case 2:
                        bottomNavigation.setSelectedItemId(R.id.navigation_mine);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        selectTab(R.id.navigation_home);

        new Thread(new AdvertIdTask(this)).start();
        // Subscribes this device to the "all" topic; the completion listener takes no action on
        // either outcome.
        FirebaseMessaging.getInstance().subscribeToTopic("all")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                    }
                });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A non-success error code is recorded as LOCATION_FAILED, and a null location is ignored.
        if (null != aMapLocation) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                aMapLocation.getLatitude();
                aMapLocation.getLongitude();
                aMapLocation.getCountry();
                aMapLocation.getProvince();
                aMapLocation.getCity();
                locationClient.stopLocation();
                throw null;
            } else {
                analytics.logEvent("LOCATION_FAILED", null);
            }
        }
    }

    /**
     * Ids other than the three nav items are ignored.
     */
    public void selectTab(int id) {
        switch (id) {
            case R.id.navigation_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.navigation_tools:
                viewPager.setCurrentItem(1);
                break;
            case R.id.navigation_mine:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            // Releases the location client's resources along with the activity.
            locationClient.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled=false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Example: a press at 10 000 ms shows the toast, and a press at 11 500 ms comes
                // 1500 ms later, within 2000, so finish runs. A press at 12 500 ms after one at 10
                // 000 ms is 2500 ms later, so it shows the toast again and restarts the window.
                long now = new Date().getTime();
                if (now - lastBackPressTime > 2000) {
                    Toast.makeText(MainActivity.this, "Press  again to exit", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = now;
                    handled = true;
                } else {
                    finish();
                }
                break;
        }
        // The exit press is left unhandled so the superclass also processes it, while a toast
        // press is consumed here.
        return handled?handled:super.onKeyDown(keyCode, event);
    }
}
