/*
 * Home screen fragment that fills one HomeAdapter from the TrendViewModel's categories, near and
 * popular groups, trend posts and, when configured, native ads; each arrives through a LiveData
 * observer that swaps the adapter's data. Each view creation loads categories, both group lists
 * and the first trend page for the city cached in the "config" preferences; a swipe reloads that
 * page and scrolling to the end fetches the next. The city field feeds every trend request, and
 * isRefreshing, set just before each request, tells the trends observer whether to replace or
 * append. A one-shot AMap fix, taken when coarse location is granted, stores the place, updates
 * city and subscribes to messaging topics.
 */
package com.pelnozo.tools.sharegroup.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.ManagerGroupActivity;
import com.pelnozo.tools.sharegroup.ui.location.LocationActivity;

import app.group.ui.HomeAdapter;
import app.group.tasks.ShareConfigTask;
import app.group.tasks.TrendViewModel;
import app.model.Comment;
import app.model.DiscoverPost;
import app.model.UserInfo;

import java.util.List;

public class HomeFragment extends Fragment implements AMapLocationListener {
    /**
     * Created once in onCreate rather than with the view, so it and its loaded lists outlive a
     * destroyed view and are attached to each new RecyclerView.
     */
    public HomeAdapter adapter;
    public TrendViewModel viewModel;
    public String city;
    /**
     * Set to true before a swipe refresh or the first load, and to false before a scroll page
     * load; only the trends observer reads it.
     */
    public boolean isRefreshing;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public SharedPreferences preferences;
    public TextView locationButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Scoped to the fragment, not its view, so the same model and its LiveData survive view
        // recreation.
        viewModel = new ViewModelProvider(this).get(TrendViewModel.class);

        //Observe Data
        viewModel.categories.observe(getViewLifecycleOwner(), new Observer<List<UserInfo>>() {
            @Override
            public void onChanged(List<UserInfo> categories) {
                adapter.categories = categories;
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.groups.observe(getViewLifecycleOwner(), new Observer<List<Comment>>() {
            @Override
            public void onChanged(List<Comment> groups) {
                adapter.nearGroups = groups;
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.hotGroups.observe(getViewLifecycleOwner(), new Observer<List<Comment>>() {
            @Override
            public void onChanged(List<Comment> groups) {
                adapter.hotGroups = groups;
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.trends.observe(getViewLifecycleOwner(), new Observer<List<DiscoverPost>>() {
            @Override
            public void onChanged(List<DiscoverPost> posts) {
                // Any trends delivery, whether from a refresh or a page load, ends the refresh
                // spinner.
                swipeRefresh.setRefreshing(false);

                // A refresh replaces the list; a scroll load appends to it. The first load of a new
                // view replaces too, so a view rebuilt over the kept adapter shows no copies.
                if (isRefreshing) {
                    adapter.posts = posts;

                } else {
                    adapter.posts.addAll(posts);
                }

                adapter.refreshItems();
            }
        });

        // Ads are requested only when "home_limit" is positive. A missing value counts as 10, so
        // only a stored value of 0 or less turns them off.
        int limit = getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("home_limit", 10);
        if (limit > 0) {
            viewModel.loadNativeAds(getContext(), "ca-app-pub-0000000000000000/0000000000").observe(getViewLifecycleOwner(), new Observer<List<UnifiedNativeAd>>() {
                @Override
                public void onChanged(List<UnifiedNativeAd> ads) {
                    // A new ad list replaces the old one, and refreshItems is called just as it is
                    // for new posts.
                    adapter.nativeAds = ads;
                    adapter.refreshItems();
                }
            });
        }

        // Runs on its own thread with the view model and context; nothing here waits for it.
        new Thread(new ShareConfigTask(viewModel, getContext())).start();

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        Toolbar topToolBar = rootView.findViewById(R.id.toolbar);

        locationButton = topToolBar.findViewById(R.id.location_btn);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocationButtonClick(HomeFragment.this);
            }
        });

        topToolBar.setTitle(R.string.app_name);

        preferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Shows the cached city, or nothing when no fix has been stored yet.
        locationButton.setText(preferences.getString("city", ""));

        recyclerView = rootView.findViewById(R.id.near_recyclerview);
        // A one-column GridLayoutManager. As a LinearLayoutManager subclass, it passes the scroll
        // listener's instanceof check.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setAdapter(adapter);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marked as a refresh first, so the delivered page replaces the list instead of
                // being appended to it.
                isRefreshing = true;
                viewModel.loadTrends(city, true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // These hold the counts from the latest onScrolled call and whether the list is being
            // dragged or is settling.
            int totalItemCount, lastVisibleItem;
            boolean scrolling = false;
            RecyclerView.LayoutManager layoutManager;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    layoutManager = recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }

                // Load the next page once the last item is reached
                if (scrolling) {
                    // With 10 items and index 9 visible, 9 == 10 - 1, so the next page is
                    // requested.
                    if (totalItemCount != lastVisibleItem && lastVisibleItem == totalItemCount - 1) {
                        // Cleared so the coming page is appended to the posts already shown.
                        isRefreshing = false;
                        viewModel.loadTrends(city, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // An idle list never triggers a page load.
                scrolling = (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING);
            }
        });

        rootView.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics.getInstance(getContext()).logEvent("CLICK_HOME_ADD_GROUP", null);
                Intent intent = new Intent(getContext(), ManagerGroupActivity.class);
                startActivity(intent);
            }
        });

        viewModel.loadCategories(getContext());

        // Empty when no city has been cached; the value is passed as is to the group and trend
        // loads below.
        city = getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("city", "");

        // Two group requests: the near groups of the cached city (groups) and the popular groups
        // with no city (hotGroups).
        viewModel.loadGroups(-1, city, false, -1, -1, -1, null, true);
        viewModel.loadGroups(-1, null, true, -1, -1, -1, null, true);
        isRefreshing = true;
        viewModel.loadTrends(city, true);

        // Location is fetched automatically only when coarse permission is already granted.
        // Otherwise the toolbar button is the way in, and it opens LocationActivity.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }

        return rootView;
    }

    /**
     * Built lazily by the first requestLocation call that has permission, reused afterwards, and
     * released in onDestroy.
     */
    public AMapLocationClient locationClient = null;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (null != aMapLocation) {

            // A failed fix only logs an analytics event; city, the button and the stored place
            // stay as they were.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                double lat = aMapLocation.getLatitude();
                double lon = aMapLocation.getLongitude();
                String country = aMapLocation.getCountry();
                String province = aMapLocation.getProvince();
                // The field, so later refreshes and pages load the new city's posts.
                city = aMapLocation.getCity();

                // Stops updates after the first good fix; the option set in requestLocation
                // already asks for a single fix.
                locationClient.stopLocation();

                locationButton.setText(city);
                // Each value is saved as a string with its own synchronous commit, for example
                // latitude 31.25 as "31.25". The city written last is what the next onCreateView
                // reads.
                preferences.edit().putString("lat", "" + lat).commit();
                preferences.edit().putString("lon", "" + lon).commit();
                preferences.edit().putString("country", "" + country).commit();
                preferences.edit().putString("province", "" + province).commit();
                preferences.edit().putString("city", "" + city).commit();

                FirebaseAnalytics.getInstance(getContext()).logEvent("LOCATION_SUCCESS", null);

                // A name the messaging service refuses as a topic (empty, or with a space as in
                // "New York") is not subscribed; the fix itself is kept.
                try {
                    // Subscription completes asynchronously; the completion result is read but not
                    // acted on.
                    FirebaseMessaging.getInstance().subscribeToTopic(country).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    // not a valid topic name
                }

                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(province).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    // not a valid topic name
                }

                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(city).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            task.isSuccessful();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    // not a valid topic name
                }

            } else {
                FirebaseAnalytics.getInstance(getContext()).logEvent("LOCATION_FAILED", null);
            }
        }
    }

    public static void onLocationButtonClick(HomeFragment fragment) {
        fragment.requestLocation();
    }

    /**
     * Without coarse permission it opens LocationActivity instead of locating. With permission,
     * the client is built once and each call restarts a single fix.
     */
    public final void requestLocation() {
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getActivity(), LocationActivity.class);
            startActivity(intent);

        } else {
            if (null == locationClient) {
                // Built on the application context returned by FacebookSdk rather than on the
                // fragment's own context.
                locationClient = new AMapLocationClient(FacebookSdk.getApplicationContext());

                //Init Location Listener
                locationClient.setLocationListener(this);

                //Location Option
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                // Asks for a single fix per start, with setOnceLocationLatest also set.
                // setNeedAddress fills the country, province and city read in onLocationChanged,
                // and GeoLanguage.EN asks for English names.
                option.setOnceLocation(true);
                option.setOnceLocationLatest(true);
                option.setNeedAddress(true);
                option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);
                locationClient.setLocationOption(option);
            }

            if (null != locationClient) {
                // Stopping first lets a repeated button press restart a request that is still
                // running.
                locationClient.stopLocation();
                locationClient.startLocation();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after attachment, so getContext is non-null here; this runs once per
        // fragment instance, unlike onCreateView.
        adapter = new HomeAdapter(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != locationClient) {
            // Frees the location client if one was ever created.
            locationClient.onDestroy();
        }
    }
}
