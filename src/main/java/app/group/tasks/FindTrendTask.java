/*
 * Fetches a single trend by id, maps it into a DiscoverPost and posts it to the view model's trend
 * LiveData. A missing required field aborts the whole parse, so nothing is posted. The group id,
 * thumbnails and image list fall back to defaults instead. The row mapping matches
 * TrendViewModel.parseTrends, so a change to the server's field names must be made in both places.
 */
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
        // The id is a String appended as it is, without URL encoding.
        String url = "https://www.sample-host.example/api/v1/findTrendById?id=" + trendId;
        byte[] response = HttpUtils.request(url, false, 6000, null);
        if (response != null) {
            String body = new String(response);
            try {
                // Any missing required field below throws to the outer catch, so a partly filled
                // post is never posted.
                JSONObject data = new JSONObject(body).getJSONObject("data");
                DiscoverPost post = new DiscoverPost();
                post.trendId = data.getInt("id");
                post.authorName = data.getString("familyName");
                post.avatar = data.getString("photoUrl");
                post.content = data.getString("text");
                post.createTime = data.getString("createTime");
                post.commentCount = data.getInt("commentTimes");
                post.likeCount = data.getInt("likesTimes");
                post.viewCount = data.getInt("viewTimes");
                post.shareCount = data.getInt("shareTimes");
                post.status = data.getInt("status");
                try {
                    // Without refGroupId the field keeps its default value from DiscoverPost.
                    post.groupId = data.getInt("refGroupId");
                } catch (Exception e) {
                    // optional field
                }
                try {
                    JSONArray imageRows = data.getJSONArray("trendData");
                    List<DiscoverPost.PostImage> images = new ArrayList<>();
                    for (int j = 0; j < imageRows.length(); j++) {
                        JSONObject imageRow = imageRows.getJSONObject(j);
                        DiscoverPost.PostImage image = new DiscoverPost.PostImage();
                        // A row missing url or type throws to the catch below, which drops every
                        // image of the post, not just that row.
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
                    // A post without readable images is still shown, with none.
                    post.images = new ArrayList<>();
                }
                // The task runs on a worker thread, so postValue is used rather than setValue.
                viewModel.trend.postValue(post);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
