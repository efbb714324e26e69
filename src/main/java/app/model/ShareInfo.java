package app.model;

/**
 * Plain holder for a comment: its author's name and avatar url, its text and creation time.
 */
public class ShareInfo {
    public String avatar;
    public String authorName;
    public String content;
    public String createTime;
}
