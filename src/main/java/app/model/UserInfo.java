package app.model;

/**
 * Plain holder for a category: name holds its name, token its icon url and version its id.
 */
public class UserInfo {

    public String name;

    public String token;

    public int version;
}
