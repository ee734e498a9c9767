/*
 * Holds one report entry; only the report name and path can be read back, while the ids, mobile
 * OS, form factor, sequence and status are set but have no getters here.
 */
package com.welvozo.workpulse.model;

/* POJO class, one MstAppDynaReports row */

public class Report {

    /**
     * Ids are held as double and default to 0.0 until set.
     */
    private double id, appId;
    private String reportName, reportPath, mobileOS;
    /**
     * These ints default to 0 when their setters are never called, so an unset sequence and an
     * unset status both read as 0.
     */
    private int reportFormFactor, sequence, status;

    public void setId(double id) {
        this.id = id;
    }

    public void setAppId(double appId) {
        this.appId = appId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public void setMobileOS(String mobileOS) {
        this.mobileOS = mobileOS;
    }

    public void setReportFormFactor(int reportFormFactor) {
        this.reportFormFactor = reportFormFactor;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
