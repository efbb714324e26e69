package app.model;

/**
 * Plain holder for a user's name, token and version number.
 */
public class UserInfo {

    public String name;

    public String token;

    public int version;
}
