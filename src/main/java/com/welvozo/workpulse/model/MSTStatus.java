/*
 * One case status with id, name, colour code, sequence and an unread message count. compareTo
 * sorts by ascending sequence, so after sorting a row with sequence 0 comes before rows with
 * positive sequences.
 */
package com.welvozo.workpulse.model;

/* POJO class, one MstCaseStatus row; natural order by sequence (the "All" row has 0) */

public class MSTStatus implements Comparable<MSTStatus> {

    private double iID;
    private String status, colorCode;
    /**
     * unReadMSGCount is filled in from outside through its setter and defaults to 0.
     */
    private int sequence, unReadMSGCount;

    public double getiID() {
        return iID;
    }

    public void setiID(double iID) {
        this.iID = iID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public int getUnReadMSGCount() {
        return unReadMSGCount;
    }

    public void setUnReadMSGCount(int unReadMSGCount) {
        this.unReadMSGCount = unReadMSGCount;
    }

    @Override
    public int compareTo(MSTStatus another) {
        return Integer.compare(sequence, another.sequence);
    }
}
