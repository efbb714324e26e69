package app.model;

/**
 * Plain holder for a category: its name, icon url and id.
 */
public class UserInfo {

    public String name;

    public String iconUrl;

    public int id;
}
