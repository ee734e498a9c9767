/*
 * Carries one row of case counts (open, in progress, closed) and two average times. The averages
 * are held as strings, so callers display them without formatting.
 */
package com.welvozo.workpulse.model;

/* POJO class, one row of the case insight matrix */

public class CaseInsight {

    /**
     * The counts are ints and stay 0 until set. The id is an int here, unlike the double iID of
     * the table models.
     */
    private int id, openCaseCount, progressCaseCount, closeCount;
    /**
     * Because the averages are text, adding or comparing them as numbers needs parsing first.
     */
    private String strName, strAvgInitialTime, strAvgCloseTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public int getOpenCaseCount() {
        return openCaseCount;
    }

    public void setOpenCaseCount(int openCaseCount) {
        this.openCaseCount = openCaseCount;
    }

    public int getProgressCaseCount() {
        return progressCaseCount;
    }

    public void setProgressCaseCount(int progressCaseCount) {
        this.progressCaseCount = progressCaseCount;
    }

    public int getCloseCount() {
        return closeCount;
    }

    public void setCloseCount(int closeCount) {
        this.closeCount = closeCount;
    }

    public String getStrAvgInitialTime() {
        return strAvgInitialTime;
    }

    public void setStrAvgInitialTime(String strAvgInitialTime) {
        this.strAvgInitialTime = strAvgInitialTime;
    }

    public String getStrAvgCloseTime() {
        return strAvgCloseTime;
    }

    public void setStrAvgCloseTime(String strAvgCloseTime) {
        this.strAvgCloseTime = strAvgCloseTime;
    }
}
