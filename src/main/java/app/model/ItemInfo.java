package app.model;

/**
 * Plain holder pairing a display label with its index.
 */
public class ItemInfo {

    public String label;

    public int index;
}
