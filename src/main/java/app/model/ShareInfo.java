package app.model;

/**
 * Plain holder for the title, description, id and url of a share.
 */
public class ShareInfo {
    public String title;
    public String desc;
    public String id;
    public String url;
}
