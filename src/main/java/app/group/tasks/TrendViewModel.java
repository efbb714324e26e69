/*
 * Holds the state behind the trend, group and comment lists and starts background threads that
 * fetch them from the server. Every list loader shares the page, pageCount and totalCount fields.
 * A reset starts at page 1, each later call moves one page on, and the static parse methods set
 * pageCount from the server's Total after each page arrives. Results reach the UI only through the
 * MutableLiveData fields, always through postValue. Categories are cached in SharedPreferences for
 * cacheDuration, and native ads come from a shared pending list or a fresh AdLoader request.
 */
package app.group.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.AdBannerHelper;
import app.ads.AdLoadedListener;
import app.model.Comment;
import app.model.DiscoverPost;
import app.model.ItemInfo;
import app.model.ShareInfo;
import app.model.UserInfo;
import app.net.HttpUtils;

@SuppressWarnings("ALL")
public class TrendViewModel extends ViewModel {
    /**
     * Every list loader shares this field, so only one list can be paged at a time, and switching
     * to another list needs a reset first.
     */
    public int page = 1;
    /**
     * This stays zero until a parse method has read a page's Total, and while it is zero any
     * non-reset load stops at once.
     */
    public int pageCount = 0;
    public int totalCount;
    /**
     * Age limit for the cached category JSON, one day by default.
     */
    public long cacheDuration = DateUtils.DAY_IN_MILLIS;
    public MutableLiveData<List<UserInfo>> categories = new MutableLiveData<>();
    /**
     * False after a reset, and true when a non-reset load finds no pages left, so observers can
     * read true as the end of the list.
     */
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<List<Comment>> groups = new MutableLiveData<>();
    public MutableLiveData<ItemInfo> actionResult = new MutableLiveData<>();
    public MutableLiveData<Comment> group = new MutableLiveData<>();
    public MutableLiveData<List<ShareInfo>> comments = new MutableLiveData<>();
    public MutableLiveData<ItemInfo> commentResult = new MutableLiveData<>();
    public MutableLiveData<List<DiscoverPost>> trends = new MutableLiveData<>();
    public MutableLiveData<List<Comment>> hotGroups = new MutableLiveData<>();
    public MutableLiveData<List<UnifiedNativeAd>> nativeAds = new MutableLiveData<>();
    public MutableLiveData<DiscoverPost> trend = new MutableLiveData<>();

    public void loadCategories(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        final String categoryConfig = prefs.getString("categoryConfig", "");
        // Time of the last successful fetch; 0 when nothing was ever fetched, which makes the
        // cache look stale.
        long categoryInit = prefs.getLong("categoryInit", 0);
        // use the cached categories while they are younger than cacheDuration
        if (!TextUtils.isEmpty(categoryConfig) && System.currentTimeMillis() - categoryInit < cacheDuration) {
            // Parsing the cache runs on the calling thread, and only a fetch starts a new thread.
            parseCategories(categoryConfig);
        } else {
            // Network work is kept off the calling thread, which may be the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The region sent is fixed, not taken from the device.
                    String region = "en";
                    String url = "https://www.sample-host.example/api/v1/findCategorys?countryIso=" + region;
                    byte[] response = HttpUtils.request(url, false, 6000, null);
                    if (response != null) {
                        String body = new String(response);
                        parseCategories(body);
                        // Stores the raw body and the fetch time, so a call within cacheDuration
                        // parses this copy instead of fetching again.
                        prefs.edit().putString("categoryConfig", body).commit();
                        prefs.edit().putLong("categoryInit", System.currentTimeMillis()).commit();
                    }
                }
            }).start();
        }
    }

    /**
     * Maps the rows of data[] to a UserInfo id, name and icon URL and posts the list; a missing
     * field in any row drops the whole list, and nothing is posted.
     */
    public final void parseCategories(String body) {
        try {
            JSONArray jsonArray = new JSONObject(body).getJSONArray("data");
            List<UserInfo> categoryList = new ArrayList<UserInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                UserInfo category = new UserInfo();
                category.id = row.getInt("categoryId");
                category.name = row.getString("categoryName");
                category.iconUrl = row.getString("categoryIcon");
                categoryList.add(category);
            }
            categories.postValue(categoryList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadTrends(String city, boolean reset) {
        if (reset) {
            // Posting false here clears an earlier end-of-list signal before the first page is
            // fetched.
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new FindTrendsTask(this, page, 10, city)).start();
    }

    public static void parseGroups(TrendViewModel model, String body, int size, boolean popular) {
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            model.totalCount = data.getInt("Total");
            // Rounds up: a Total of 25 with size 10 gives 3 pages, and a Total of 20 gives 2. size
            // must match the page size the request used, or pageCount and the load guards
            // disagree.
            model.pageCount = model.totalCount % size == 0 ? model.totalCount / size : model.totalCount / size + 1;
            List<Comment> groups = new ArrayList<Comment>();
            JSONArray jsonArray = data.getJSONArray("Rows");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                Comment group = new Comment();
                group.id = row.getInt("id");
                group.name = row.getString("groupName");
                group.url = row.getString("groupLink");
                group.imageUrl = row.getString("groupIcon");
                group.category = row.getString("groupCategory");
                group.description = row.getString("groupDiscription");
                group.date = row.getString("createTime");
                try {
                    // A missing city stays null and does not skip the fields after it.
                    group.location = row.optString("city", null);
                    // If status is missing, the exception also skips shares and views, which keep
                    // their defaults.
                    group.status = row.getInt("status");
                    group.shares = row.getInt("sharedTimes");
                    group.views = row.getInt("viewTimes");
                } catch (Exception e) {
                    // optional fields
                }
                groups.add(group);
            }
            // popular picks which LiveData receives the page, and the other list is left
            // unchanged.
            if (popular) {
                model.hotGroups.postValue(groups);
            } else {
                model.groups.postValue(groups);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sort and keyword arguments go unchanged to FindGroupItemsTask, and paging follows the
     * same rules as loadTrends.
     */
    public void loadGroups(int categoryId, String city, boolean popular, int viewSort, int joinSort, int timeSort, String keyword, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new FindGroupItemsTask(this, page, 10, categoryId, popular, viewSort, joinSort, timeSort, keyword, city)).start();
    }

    public void loadMyGroups(String contributor, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new FindMyGroupItemsTask(this, page, 10, contributor)).start();
    }

    public void loadMyTrends(String contributor, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new FindMyTrendsTask(this, page, 10, contributor)).start();
    }

    public void loadTrendComments(int trendId, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new TrendCommentsTask(this, trendId, page, 10)).start();
    }

    public void loadGroupComments(int groupId, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new GroupCommentsTask(this, groupId, page, 10)).start();
    }

    public MutableLiveData<List<UnifiedNativeAd>> loadNativeAds(Context context, String unitId) {
        // The list is kept across callbacks so ads add up, and the same list instance is posted
        // each time.
        final List<UnifiedNativeAd> loadedAds = new ArrayList<>();
        AdBannerHelper.AdCallback adCallback = new AdBannerHelper.AdCallback() {
            @Override
            public void onAdLoaded(UnifiedNativeAd ad) {
                loadedAds.add(ad);
                // Posts once four ads are in and again after each later one. With ten cached ads
                // it posts after the 4th through the 10th, seven times in all.
                if (loadedAds.size() >= 4) {
                    nativeAds.postValue(loadedAds);
                }
            }
        };
        // With no unit id nothing is loaded, and the LiveData is returned as it stands.
        if (TextUtils.isEmpty(unitId)) {
            return nativeAds;
        }
        List<UnifiedNativeAd> ads = AdBannerHelper.pendingAds;
        // Ten or more cached ads are replayed through the callback instead of making a network
        // request.
        if (ads.size() >= 10) {
            for (UnifiedNativeAd ad : ads) {
                adCallback.onAdLoaded(ad);
            }
        } else {
            // Fewer than ten cached ads are dropped and a fresh set is loaded.
            AdBannerHelper.pendingAds.clear();
            AdLoadedListener adLoadedListener = new AdLoadedListener(adCallback);
            AdListener adListener = new AdListener();
            AdLoader adLoader = new AdLoader.Builder(context, unitId)
                    .forUnifiedNativeAd(adLoadedListener)
                    .withAdListener(adListener)
                    .build();
            // The loader is kept in AdBannerHelper's static field after this call returns.
            AdBannerHelper.adLoader = adLoader;
            // Asks for up to five native ads in one request.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }
        return nativeAds;
    }

    /**
     * Uses the same paging math as parseGroups, and each row maps to a DiscoverPost exactly as
     * FindTrendTask maps a single trend.
     */
    public static void parseTrends(TrendViewModel model, String body, int size) {
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            model.totalCount = data.getInt("Total");
            model.pageCount = model.totalCount % size == 0 ? model.totalCount / size : model.totalCount / size + 1;
            List<DiscoverPost> posts = new ArrayList<DiscoverPost>();
            JSONArray jsonArray = data.getJSONArray("Rows");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                DiscoverPost post = new DiscoverPost();
                // Required fields: if any one is missing, the whole page is dropped, not just the
                // row, and nothing is posted.
                post.trendId = row.getInt("id");
                post.authorName = row.getString("familyName");
                post.avatar = row.getString("photoUrl");
                post.content = row.getString("text");
                post.createTime = row.getString("createTime");
                post.commentCount = row.getInt("commentTimes");
                post.likeCount = row.getInt("likesTimes");
                post.viewCount = row.getInt("viewTimes");
                post.shareCount = row.getInt("shareTimes");
                post.status = row.getInt("status");
                try {
                    post.groupId = row.getInt("refGroupId");
                } catch (Exception e) {
                    // optional field
                }
                try {
                    JSONArray imageRows = row.getJSONArray("trendData");
                    List<DiscoverPost.PostImage> images = new ArrayList<>();
                    for (int j = 0; j < imageRows.length(); j++) {
                        JSONObject imageRow = imageRows.getJSONObject(j);
                        DiscoverPost.PostImage image = new DiscoverPost.PostImage();
                        // A missing url or type in any image row drops all of this post's images.
                        image.url = imageRow.getString("url");
                        image.type = imageRow.getInt("type");
                        try {
                            image.thumbUrl = imageRow.getString("thumbUrl");
                        } catch (Exception e) {
                            // optional field
                        }
                        images.add(image);
                    }
                    post.images = images;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A row without readable images is still listed, with none.
                    post.images = new ArrayList<>();
                }
                posts.add(post);
            }
            model.trends.postValue(posts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parseComments(TrendViewModel model, String body, int size) {
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            model.totalCount = data.getInt("Total");
            model.pageCount = model.totalCount % size == 0 ? model.totalCount / size : model.totalCount / size + 1;
            List<ShareInfo> comments = new ArrayList<ShareInfo>();
            JSONArray jsonArray = data.getJSONArray("Rows");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                ShareInfo comment = new ShareInfo();
                // Both name pairs are tried in order, so familyName and photoUrl win when present.
                // If familyName exists but photoUrl does not, the name is replaced and the
                // userIcon avatar stays.
                try {
                    comment.authorName = row.getString("userName");
                    comment.avatar = row.getString("userIcon");
                } catch (Exception e) {
                    // optional fields
                }
                try {
                    comment.authorName = row.getString("familyName");
                    comment.avatar = row.getString("photoUrl");
                } catch (Exception e) {
                    // optional fields
                }
                // comment and createTime are required; a row without them drops the whole page.
                comment.content = row.getString("comment");
                comment.createTime = row.getString("createTime");
                comments.add(comment);
            }
            model.comments.postValue(comments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadMySharedGroups(String contributor, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        // Shared items are paged by 20, unlike the other lists.
        new Thread(new FindMySharedItemsTask(this, page, 20, contributor)).start();
    }

    /**
     * Sends the request on its own thread with the id appended as a query parameter, so the url
     * must not already carry a query string.
     */
    public void requestWithId(String url, int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] response = HttpUtils.request(url + "?id=" + id, false, 6000, null);
                if (response != null) {
                    String body = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        jsonObject.getInt("code");
                        jsonObject.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
