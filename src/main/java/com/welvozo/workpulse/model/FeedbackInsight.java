/*
 * One row of star-rating counts: five-, four- and three-star totals with a name and id, all set
 * through setters. The ints default to 0.
 */
package com.welvozo.workpulse.model;

/* POJO class, one row of the feedback insight matrix */

public class FeedbackInsight {

    private int id, fiveStars, fourStars, threeStars;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFiveStars() {
        return fiveStars;
    }

    public void setFiveStars(int fiveStars) {
        this.fiveStars = fiveStars;
    }

    public int getFourStars() {
        return fourStars;
    }

    public void setFourStars(int fourStars) {
        this.fourStars = fourStars;
    }

    public int getThreeStars() {
        return threeStars;
    }

    public void setThreeStars(int threeStars) {
        this.threeStars = threeStars;
    }
}
