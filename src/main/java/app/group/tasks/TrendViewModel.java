package app.group.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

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
    public int page = 1;
    public int pageCount = 0;
    public int totalCount;
    public long cacheDuration = 86400000L;
    public MutableLiveData<List<UserInfo>> categories = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<List<Comment>> groups = new MutableLiveData<>();
    public MutableLiveData<ItemInfo> actionResult = new MutableLiveData<>();
    public MutableLiveData<Comment> group = new MutableLiveData<>();
    public MutableLiveData<List<ShareInfo>> comments = new MutableLiveData<>();
    public MutableLiveData<ItemInfo> commentResult = new MutableLiveData<>();
    public MutableLiveData<List<DiscoverPost>> trends = new MutableLiveData<>();
    public MutableLiveData<List<Comment>> myGroups = new MutableLiveData<>();
    public MutableLiveData<List<UnifiedNativeAd>> nativeAds = new MutableLiveData<>();
    public MutableLiveData<DiscoverPost> trend = new MutableLiveData<>();

    public void loadCategories(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        final String categoryConfig = prefs.getString("categoryConfig", "");
        long categoryInit = prefs.getLong("categoryInit", 0);
        // use the cached categories while they are younger than cacheDuration
        if (!TextUtils.isEmpty(categoryConfig) && System.currentTimeMillis() - categoryInit < cacheDuration) {
            parseCategories(categoryConfig);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String region = "en";
                    String url = "https://www.sample-host.example/api/v1/findCategorys?countryIso=" + region;
                    byte[] datas = HttpUtils.request(url, false, 6000, null);
                    if (datas != null) {
                        String result = new String(datas);
                        parseCategories(result);
                        prefs.edit().putString("categoryConfig", result).commit();
                        prefs.edit().putLong("categoryInit", System.currentTimeMillis()).commit();
                    }
                }
            }).start();
        }
    }

    public final void parseCategories(String result) {
        try {
            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
            List<UserInfo> categoriList = new ArrayList<UserInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject typeItem = jsonArray.getJSONObject(i);
                UserInfo category = new UserInfo();
                category.version = typeItem.getInt("categoryId");
                category.name = typeItem.getString("categoryName");
                category.token = typeItem.getString("categoryIcon");
                categoriList.add(category);
            }
            categories.postValue(categoriList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadGroups(String category, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new FindTrendTask2(this, page, 10, category)).start();
    }

    public static void parseGroups(TrendViewModel model, String result, int size, boolean myGroup) {
        try {
            JSONObject appAd = new JSONObject(result).getJSONObject("data");
            model.totalCount = appAd.getInt("Total");
            model.pageCount = model.totalCount % size == 0 ? model.totalCount / size : model.totalCount / size + 1;
            List<Comment> groupInfoList = new ArrayList<Comment>();
            JSONArray jsonArray = appAd.getJSONArray("Rows");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonContent = jsonArray.getJSONObject(i);
                Comment group = new Comment();
                group.id = jsonContent.getInt("id");
                group.name = jsonContent.getString("groupName");
                group.url = jsonContent.getString("groupLink");
                group.imageUrl = jsonContent.getString("groupIcon");
                group.category = jsonContent.getString("groupCategory");
                group.description = jsonContent.getString("groupDiscription");
                group.date = jsonContent.getString("createTime");
                try {
                    // A missing city stays null and does not skip the fields after it.
                    group.location = jsonContent.optString("city", null);
                    group.status = jsonContent.getInt("status");
                    group.shares = jsonContent.getInt("sharedTimes");
                    group.views = jsonContent.getInt("viewTimes");
                } catch (Exception e) {
                    // optional fields
                }
                groupInfoList.add(group);
            }
            if (myGroup) {
                model.myGroups.postValue(groupInfoList);
            } else {
                model.groups.postValue(groupInfoList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadTrendList(int categoryId, String city, boolean popular, int type, int countryLevel, int timeLevel, String country, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new FindGroupItemsTask(this, page, 10, categoryId, popular, type, countryLevel, timeLevel, country, city)).start();
    }

    public void loadMyGroups(String category, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new FindMyGroupItemsTask(this, page, 10, category)).start();
    }

    public void loadComments(String category, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new FindMyTrendsTask(this, page, 10, category)).start();
    }

    public void loadTrendsByCategory(int categoryId, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new TrendCommentsTask(this, categoryId, page, 10)).start();
    }

    public void loadTrends(int requestType, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new GroupCommentsTask(this, requestType, page, 10)).start();
    }

    public MutableLiveData<List<UnifiedNativeAd>> loadNativeAds(Context context, String unitId) {
        final List<UnifiedNativeAd> baiduAdViewList = new ArrayList<>();
        AdBannerHelper.AdCallback adCallback = new AdBannerHelper.AdCallback() {
            @Override
            public void onAdLoaded(UnifiedNativeAd adView) {
                baiduAdViewList.add(adView);
                if (baiduAdViewList.size() >= 4) {
                    nativeAds.postValue(baiduAdViewList);
                }
            }
        };
        if (TextUtils.isEmpty(unitId)) {
            return nativeAds;
        }
        List<UnifiedNativeAd> ads = AdBannerHelper.pendingAds;
        if (ads.size() >= 10) {
            for (UnifiedNativeAd ad : ads) {
                adCallback.onAdLoaded(ad);
            }
        } else {
            // Fewer than ten cached ads are dropped and a fresh set is loaded.
            AdBannerHelper.pendingAds.clear();
            AdLoadedListener adLoadedListener = new AdLoadedListener(adCallback);
            AdListener adListener = new AdListener();
            AdLoader adLoader2 = new AdLoader.Builder(context, unitId)
                    .forUnifiedNativeAd(adLoadedListener)
                    .withAdListener(adListener)
                    .build();
            AdBannerHelper.adLoader = adLoader2;
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader2.loadAds(adRequest, 5);
        }
        return nativeAds;
    }

    public static void parseTrends(TrendViewModel model, String result, int size) {
        try {
            JSONObject appAd = new JSONObject(result).getJSONObject("data");
            model.totalCount = appAd.getInt("Total");
            model.pageCount = model.totalCount % size == 0 ? model.totalCount / size : model.totalCount / size + 1;
            List<DiscoverPost> groupInfoList = new ArrayList<DiscoverPost>();
            JSONArray jsonArray = appAd.getJSONArray("Rows");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonContent = jsonArray.getJSONObject(i);
                DiscoverPost group = new DiscoverPost();
                group.trendId = jsonContent.getInt("id");
                group.authorName = jsonContent.getString("familyName");
                group.avatar = jsonContent.getString("photoUrl");
                group.content = jsonContent.getString("text");
                group.createTime = jsonContent.getString("createTime");
                group.commentCount = jsonContent.getInt("commentTimes");
                group.likeCount = jsonContent.getInt("likesTimes");
                group.viewCount = jsonContent.getInt("viewTimes");
                group.shareCount = jsonContent.getInt("shareTimes");
                group.status = jsonContent.getInt("status");
                try {
                    group.groupId = jsonContent.getInt("refGroupId");
                } catch (Exception e) {
                    // optional field
                }
                try {
                    JSONArray postDatas = jsonContent.getJSONArray("trendData");
                    List<DiscoverPost.PostImage> postImages = new ArrayList<>();
                    for (int j = 0; j < postDatas.length(); j++) {
                        JSONObject postData = postDatas.getJSONObject(j);
                        DiscoverPost.PostImage postImage = new DiscoverPost.PostImage();
                        postImage.url = postData.getString("url");
                        postImage.type = postData.getInt("type");
                        try {
                            postImage.largeUrl = postData.getString("thumbUrl");
                        } catch (Exception e) {
                            // optional field
                        }
                        postImages.add(postImage);
                    }
                    group.images = postImages;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A row without readable images is still listed, with none.
                    group.images = new ArrayList<>();
                }
                groupInfoList.add(group);
            }
            model.trends.postValue(groupInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parseComments(TrendViewModel model, String result, int size) {
        try {
            JSONObject appAd = new JSONObject(result).getJSONObject("data");
            model.totalCount = appAd.getInt("Total");
            model.pageCount = model.totalCount % size == 0 ? model.totalCount / size : model.totalCount / size + 1;
            List<ShareInfo> groupInfoList = new ArrayList<ShareInfo>();
            JSONArray jsonArray = appAd.getJSONArray("Rows");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonContent = jsonArray.getJSONObject(i);
                ShareInfo group = new ShareInfo();
                try {
                    group.desc = jsonContent.getString("userName");
                    group.title = jsonContent.getString("userIcon");
                } catch (Exception e) {
                    // optional fields
                }
                try {
                    group.desc = jsonContent.getString("familyName");
                    group.title = jsonContent.getString("photoUrl");
                } catch (Exception e) {
                    // optional fields
                }
                group.id = jsonContent.getString("comment");
                group.url = jsonContent.getString("createTime");
                groupInfoList.add(group);
            }
            model.comments.postValue(groupInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadTrendsPage(String category, boolean reset) {
        if (reset) {
            loading.postValue(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.postValue(true);
            return;
        }
        new Thread(new FindMySharedItemsTask(this, page, 20, category)).start();
    }

    public void requestWithId(String url, int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] datas = HttpUtils.request(url + "?id=" + id, false, 6000, null);
                if (datas != null) {
                    String result = new String(datas);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
