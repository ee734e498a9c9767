/*
 * One appendix entry with its id, name, link, sequence and status. compareTo orders entries by
 * ascending sequence, and equal sequences compare as 0.
 */
package com.welvozo.workpulse.model;

/* POJO class, one MstAppendix row; natural order by sequence */

public class Appendix implements Comparable<Appendix> {

    /**
     * appId, url and status can be set but have no getters in this class.
     */
    private double iID;
    private int appId, sequence, status;
    private String appendixName, url;

    public double getiID() {
        return iID;
    }

    public void setiID(double iID) {
        this.iID = iID;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppendixName() {
        return appendixName;
    }

    public void setAppendixName(String appendixName) {
        this.appendixName = appendixName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int compareTo(Appendix another) {
        return Integer.compare(sequence, another.sequence);
    }
}
