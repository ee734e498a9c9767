/*
 * Holds one location's id, name and code plus a checked flag. It is Serializable so it can travel
 * in an Intent extra, and the static comparator sorts locations by name.
 */
package com.welvozo.workpulse.model;

import java.io.Serializable;
import java.util.Comparator;

/* POJO class, one MstLocation row (passed in Intent extras) */

public class Location implements Serializable {

    /**
     * By location name, ignoring case; null names first.
     */
    public static Comparator<Location> locationAlphabeticallySort = new Comparator<Location>() {
        @Override
        public int compare(Location item1, Location item2) {
            // Replacing null with an empty string keeps compareToIgnoreCase from throwing. "delta"
            // and "Delta" compare as 0.
            String name1 = item1.getLocationName() == null ? "" : item1.getLocationName();
            String name2 = item2.getLocationName() == null ? "" : item2.getLocationName();
            return name1.compareToIgnoreCase(name2);
        }
    };

    private double id;
    private String locationName, pcNumber;
    /**
     * checked is serialized too, so a selection state survives being passed through an Intent.
     */
    private boolean checked;

    public double getId() {
        return id;
    }

    public void setId(double id) {
        this.id = id;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setPcNumber(String pcNumber) {
        this.pcNumber = pcNumber;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }
}
