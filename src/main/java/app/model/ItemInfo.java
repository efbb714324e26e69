package app.model;

/**
 * Plain holder for the server's answer to an action: index holds its code, label its msg.
 */
public class ItemInfo {

    public String label;

    public int index;
}
