package app.model;

/**
 * Plain holder for the server's answer to an action: its code and msg.
 */
public class ItemInfo {

    public String msg;

    public int code;
}
