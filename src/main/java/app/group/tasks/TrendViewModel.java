package app.group.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import b.n.q;
import b.n.z;

import d.b.b.c.a.s.h;
import d.b.b.c.g.a.ec2;
import d.b.b.c.g.a.mc2;
import d.b.b.c.g.a.qb2;
import d.b.b.c.g.a.qc2;
import d.b.b.c.g.a.s9;
import d.b.b.c.g.a.v3;
import d.b.b.c.g.a.xc2;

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

@SuppressWarnings("ALL")
public class TrendViewModel extends z {
    public int page = 1;
    public int pageCount = 0;
    public int totalCount;
    public long cacheDuration = 86400000L;
    public q<List<UserInfo>> categories = new q<>();
    public q<Boolean> loading = new q<>();
    public q<List<Comment>> groups = new q<>();
    public q<ItemInfo> actionResult = new q<>();
    public q<Comment> group = new q<>();
    public q<List<ShareInfo>> comments = new q<>();
    public q<ItemInfo> commentResult = new q<>();
    public q<List<DiscoverPost>> trends = new q<>();
    public q<List<Comment>> myGroups = new q<>();
    public q<List<h>> nativeAds = new q<>();
    public q<DiscoverPost> trend = new q<>();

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
                    byte[] datas = d.b.b.d.w.v.b(url, false, 6000, null);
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
            categories.a(categoriList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadGroups(String category, boolean reset) {
        if (reset) {
            loading.a(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.a(true);
            return;
        }
        new Thread(new GroupsTask(this, page, 10, category)).start();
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
                group.groupName = jsonContent.getString("groupName");
                group.groupLink = jsonContent.getString("groupLink");
                group.groupIcon = jsonContent.getString("groupIcon");
                group.groupCategory = jsonContent.getString("groupCategory");
                group.groupDescription = jsonContent.getString("groupDiscription");
                group.createTime = jsonContent.getString("createTime");
                try {
                    group.city = jsonContent.getString("city");
                    group.status = jsonContent.getInt("status");
                    group.sharedTimes = jsonContent.getInt("sharedTimes");
                    group.viewTimes = jsonContent.getInt("viewTimes");
                } catch (Exception e) {
                    // optional fields
                }
                groupInfoList.add(group);
            }
            if (myGroup) {
                model.myGroups.a(groupInfoList);
            } else {
                model.groups.a(groupInfoList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadTrendList(int categoryId, String city, boolean popular, int type, int countryLevel, int timeLevel, String country, boolean reset) {
        if (reset) {
            loading.a(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.a(true);
            return;
        }
        new Thread(new TrendListTask(this, page, 10, categoryId, popular, type, countryLevel, timeLevel, country, city)).start();
    }

    public void loadMyGroups(String category, boolean reset) {
        if (reset) {
            loading.a(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.a(true);
            return;
        }
        new Thread(new MyGroupsTask(this, page, 10, category)).start();
    }

    public void loadComments(String category, boolean reset) {
        if (reset) {
            loading.a(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.a(true);
            return;
        }
        new Thread(new CommentsTask(this, page, 10, category)).start();
    }

    public void loadTrendsByCategory(int categoryId, boolean reset) {
        if (reset) {
            loading.a(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.a(true);
            return;
        }
        new Thread(new TrendsByCategoryTask(this, categoryId, page, 10)).start();
    }

    public void loadTrends(int requestType, boolean reset) {
        if (reset) {
            loading.a(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.a(true);
            return;
        }
        new Thread(new TrendsTask(this, requestType, page, 10)).start();
    }

    public q<List<h>> loadNativeAds(Context context, String unitId) {
        final List<h> baiduAdViewList = new ArrayList<>();
        AdBannerHelper.AdCallback adCallback = new AdBannerHelper.AdCallback() {
            @Override
            public void onAdLoaded(h adView) {
                baiduAdViewList.add(adView);
                if (baiduAdViewList.size() >= 4) {
                    nativeAds.a(baiduAdViewList);
                }
            }
        };
        AdBannerHelper.pendingAds.clear();
        if (TextUtils.isEmpty(unitId)) {
            return nativeAds;
        }
        List<h> ads = AdBannerHelper.pendingAds;
        if (ads.size() >= 10) {
            for (h ad : ads) {
                adCallback.onAdLoaded(ad);
            }
        } else {
            b.w.z.a((Object) context, (Object) "context cannot be null");
            ec2 adClient = qc2.j.b;
            s9 nativeAdOptions = new s9();
            mc2 newAdLoaderBuilder = new mc2(adClient, context, unitId, nativeAdOptions);
            xc2 adLoader = (xc2) newAdLoaderBuilder.a(context, false);
            AdLoadedListener adLoadedListener = new AdLoadedListener(adCallback);
            try {
                adLoader.a(new v3(adLoadedListener));
            } catch (RemoteException e) {
                b.w.z.d("Failed to add google native ad listener", e);
            }
            d.b.b.c.a.b_2 adListener = new d.b.b.c.a.b_2();
            try {
                adLoader.b(new qb2(adListener));
            } catch (RemoteException e) {
                b.w.z.d("Failed to set AdListener.", e);
            }
            d.b.b.c.a.c_2 adLoader2 = null;
            try {
                adLoader2 = new d.b.b.c.a.c_2(context, adLoader.B1());
            } catch (RemoteException e) {
                b.w.z.c("Failed to build AdLoader.", e);
            }
            AdBannerHelper.adLoader = adLoader2;
            d.b.b.c.a.d_2 adRequest = new d.b.b.c.a.d_2.a_2().a();
            adLoader2.a(adRequest, 5);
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
                group.id = jsonContent.getInt("id");
                group.familyName = jsonContent.getString("familyName");
                group.photoUrl = jsonContent.getString("photoUrl");
                group.text = jsonContent.getString("text");
                group.createTime = jsonContent.getString("createTime");
                group.commentTimes = jsonContent.getInt("commentTimes");
                group.likesTimes = jsonContent.getInt("likesTimes");
                group.viewTimes = jsonContent.getInt("viewTimes");
                group.shareTimes = jsonContent.getInt("shareTimes");
                group.status = jsonContent.getInt("status");
                try {
                    group.refGroupId = jsonContent.getInt("refGroupId");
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
                            postImage.thumbUrl = postData.getString("thumbUrl");
                        } catch (Exception e) {
                            // optional field
                        }
                        postImages.add(postImage);
                    }
                    group.trendData = postImages;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                groupInfoList.add(group);
            }
            model.trends.a(groupInfoList);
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
            model.comments.a(groupInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadTrendsPage(String category, boolean reset) {
        if (reset) {
            loading.a(false);
            page = 1;
            pageCount = 0;
        } else if (++page > pageCount) {
            loading.a(true);
            return;
        }
        new Thread(new TrendsPageTask(this, page, 20, category)).start();
    }

    public void requestWithId(String url, int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] datas = d.b.b.d.w.v.b(url + "?id=" + id, false, 6000, null);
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
