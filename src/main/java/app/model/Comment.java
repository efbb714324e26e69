/*
 * A Serializable value object with public fields and no behaviour, so an instance can be put whole
 * into an intent or bundle. Int fields that are never set read as 0.
 */
package app.model;

import java.io.Serializable;

/**
 * Plain holder for a group: its name, link, icon, category, description, date, city, review
 * status (0 review, 1 rejected, other approved) and counters.
 */
public class Comment implements Serializable {

    public int id;

    public String name;

    public String url;

    public String imageUrl;

    public String category;

    public String description;

    public String date;

    public String location;

    /**
     * Example: a status of 2 falls under "other", so it counts as approved.
     */
    public int status;

    public int shares;

    public int views;
}
