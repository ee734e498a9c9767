/*
 * Holds a region's id and name as strings and offers a shared comparator that sorts regions by
 * name.
 */
package com.welvozo.workpulse.model;

import java.util.Comparator;

/* POJO class, one MstRegion row */

public class Region {

    /**
     * By region name, ignoring case; null names first.
     */
    public static Comparator<Region> regionComparator = new Comparator<Region>() {
        @Override
        public int compare(Region item1, Region item2) {
            // Null names become "", so a region with no name sorts before every named one; the
            // Region objects themselves must not be null.
            String name1 = item1.getRegionName() == null ? "" : item1.getRegionName();
            String name2 = item2.getRegionName() == null ? "" : item2.getRegionName();
            // Case is ignored, so "east" and "East" compare equal and a stable sort such as
            // Collections.sort keeps their input order.
            return name1.compareToIgnoreCase(name2);
        }
    };

    private String id, regionName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
