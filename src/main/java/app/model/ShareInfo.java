package app.model;

/**
 * Plain holder for a comment: desc holds its author's name, title the author's avatar url, id the
 * comment text and url its creation time.
 */
public class ShareInfo {
    public String title;
    public String desc;
    public String id;
    public String url;
}
