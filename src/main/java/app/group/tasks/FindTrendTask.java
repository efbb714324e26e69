package app.group.tasks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.DiscoverPost;
import app.net.HttpUtils;

public class FindTrendTask implements Runnable {
    public final TrendViewModel viewModel;
    public final String trendId;

    public FindTrendTask(TrendViewModel viewModel, String trendId) {
        this.viewModel = viewModel;
        this.trendId = trendId;
    }

    @Override
    public void run() {
        String url = "https://www.sample-host.example/api/v1/findTrendById?id=" + trendId;
        byte[] datas = HttpUtils.request(url, false, 6000, null);
        if (datas != null) {
            String result = new String(datas);
            try {
                JSONObject appAd = new JSONObject(result).getJSONObject("data");
                DiscoverPost group = new DiscoverPost();
                group.trendId = appAd.getInt("id");
                group.authorName = appAd.getString("familyName");
                group.avatar = appAd.getString("photoUrl");
                group.content = appAd.getString("text");
                group.createTime = appAd.getString("createTime");
                group.commentCount = appAd.getInt("commentTimes");
                group.likeCount = appAd.getInt("likesTimes");
                group.viewCount = appAd.getInt("viewTimes");
                group.shareCount = appAd.getInt("shareTimes");
                group.status = appAd.getInt("status");
                try {
                    group.groupId = appAd.getInt("refGroupId");
                } catch (Exception e) {
                    // optional field
                }
                try {
                    JSONArray postDatas = appAd.getJSONArray("trendData");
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
                    // A post without readable images is still shown, with none.
                    group.images = new ArrayList<>();
                }
                viewModel.trend.postValue(group);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
