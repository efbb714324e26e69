package app.group.tasks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.DiscoverPost;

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
        byte[] datas = d.b.b.d.w.v.b(url, false, 6000, null);
        if (datas != null) {
            String result = new String(datas);
            try {
                JSONObject appAd = new JSONObject(result).getJSONObject("data");
                DiscoverPost group = new DiscoverPost();
                group.id = appAd.getInt("id");
                group.familyName = appAd.getString("familyName");
                group.photoUrl = appAd.getString("photoUrl");
                group.text = appAd.getString("text");
                group.createTime = appAd.getString("createTime");
                group.commentTimes = appAd.getInt("commentTimes");
                group.likesTimes = appAd.getInt("likesTimes");
                group.viewTimes = appAd.getInt("viewTimes");
                group.shareTimes = appAd.getInt("shareTimes");
                group.status = appAd.getInt("status");
                try {
                    group.refGroupId = appAd.getInt("refGroupId");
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
                viewModel.trend.a(group);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
