/*
 * Holds one employee's id, names, title, location and contact fields, plus a checked flag for
 * selection lists. toString returns the title, so views that render objects as text show it
 * directly.
 */
package com.welvozo.workpulse.model;

/* POJO class, one MstEmployee row */

public class Employee {

    private double iID, homeLocationID;
    /**
     * fullName is stored on its own and is not built from firstName and lastName here.
     */
    private String userName, title, firstName, lastName, address, email, fullName;
    private boolean checked;

    public double getiID() {
        return iID;
    }

    public void setiID(double iID) {
        this.iID = iID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHomeLocationID(double homeLocationID) {
        this.homeLocationID = homeLocationID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Named setIsChecked, while the matching getter is isChecked.
     */
    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The title: ReplyActivity shows an Employee as text in its title line.
     */
    @Override
    public String toString() {
        // Returns null when no title has been set.
        return title;
    }
}
