/*
 * A Serializable value object for one feed post and its images. It can be carried whole in an
 * intent extra, as the detail click listener does.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

/**
 * Plain holder for a post: author, text, date, counters, review status (0 review, 1 rejected,
 * 2 approved), the id of the group it points to (0 for none) and its images.
 */
public class DiscoverPost implements Serializable {

    public int trendId;

    public String authorName;

    public String avatar;

    public String content;

    public String createTime;

    public int commentCount;

    public int likeCount;

    public int viewCount;

    public int shareCount;

    public int status;

    /**
     * The feed shows its join button only when groupId > 0.
     */
    public int groupId;

    /**
     * A null or empty list hides both image rows in the feed. The feed shows at most the first six
     * entries.
     */
    public List<PostImage> images;

    /**
     * One image of a post; type 2 is a video, whose url is the video and thumbUrl its still.
     */
    public static class PostImage implements Serializable {

        public String url;

        public int type;

        public String thumbUrl;
    }
}
