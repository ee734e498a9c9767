/*
 * Pairs an id with a title string and orders titles alphabetically by text, ignoring case.
 */
package com.welvozo.workpulse.model;

/* POJO class, one distinct employee title; natural order by title, ignoring case */

public class Title implements Comparable<Title> {

    private double id;
    private String title;

    public double getId() {
        return id;
    }

    public void setId(double id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int compareTo(Title another) {
        // A null title on either side becomes "", so a null title sorts before every non-empty
        // title and two null titles compare equal.
        String title1 = (title == null) ? "" : title;
        String title2 = (another.title == null) ? "" : another.title;
        return title1.compareToIgnoreCase(title2);
    }
}
