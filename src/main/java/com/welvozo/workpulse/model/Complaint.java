/*
 * Data holder for one complaint ticket: customer contact and email routing fields, status and
 * assignment data, counts, and numeric IDs stored as doubles. It offers three orderings by
 * creation date. sortByDate and sortByDateDes compare the raw createdDate strings lexically.
 * compareTo parses both strings through DateService and places later dates first. The three phone
 * fields start as empty strings, while the other string fields start as null. Getters and setters
 * read and write fields directly, without checks.
 */
package com.welvozo.workpulse.model;

import com.welvozo.workpulse.util.DateService;

import java.util.Comparator;

/* POJO class, defines the Complaint entity */

public class Complaint implements Comparable<Complaint> {

    /**
     * Ascending order by String.compareTo on createdDate. This matches time order only if every
     * string uses the same fixed-width, most-significant-first layout. For example, "10" sorts
     * before "9" because '1' is less than '9'. A null createdDate on the first argument throws
     * NullPointerException.
     */
    public static Comparator<Complaint> sortByDate = new Comparator<Complaint>() {
        @Override
        public int compare(Complaint cmp1, Complaint cmp2) {
            return cmp1.getCreatedDate().compareTo(cmp2.getCreatedDate());
        }
    };
    /**
     * Swaps the operands of sortByDate, so the lexically greatest createdDate comes first. It has
     * the same format and null limits.
     */
    public static Comparator<Complaint> sortByDateDes = new Comparator<Complaint>() {
        @Override
        public int compare(Complaint item1, Complaint item2) {
            return (item2.getCreatedDate().compareTo(item1.getCreatedDate()));
        }
    };

    private int checkForAssign;
    private String lastModifiedTime;
    private String status, priority, createdDate, dueDate, accessID, resUserName;
    private String tktHtmlBody, tktCustEmail, tktCustName, tktCaseNumber;
    private String comments, pc, statusColorCode, tktEmailFrom, tktEmailCC;
    private String tktEmailTo, tktSubject, tktAssignedTo;
    private String actionItem, planTypeID;
    /**
     * Stored as double. Integer values above 2^53 cannot all be represented exactly, so very large
     * IDs may not round-trip.
     */
    private double iID, locationID, empID, resUserID;
    private int statusID, noteCount, initialResolution, attachmentCount;
    private boolean escalated, readFlag, fyi;
    /**
     * Default to "" rather than null, so a new object's phone getters return empty strings. The
     * other string fields here stay null until set.
     */
    private String tktCustHomePhone = "", tktCustWorkPhone = "", tktCustCellPhone = "";

    public boolean isFyi() {
        return fyi;
    }

    public void setFyi(boolean fyi) {
        this.fyi = fyi;
    }

    public boolean isEscalated() { return escalated; }
    public void setEscalated(boolean escalated) { this.escalated = escalated; }
    
    public int getCheckForAssign() {
        return checkForAssign;
    }

    public void setCheckForAssign(int checkForAssign) {
        this.checkForAssign = checkForAssign;
    }

    public boolean getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }

    public double getiID() {
        return iID;
    }

    public void setiID(double iID) {
        this.iID = iID;
    }

    /**
     * Unlike iID, locationID, empID and resUserID, planTypeID and accessID are held as strings.
     */
    public String getPlanTypeID() { return planTypeID; }
    public void setPlanTypeID(String planTypeID) { this.planTypeID = planTypeID; }

    public String getAccessID() { return accessID; }
    public void setAccessID(String accessID) { this.accessID = accessID; }

    public String getActionItem() { return actionItem; }
    public void setActionItem(String actionItem) { this.actionItem = actionItem; }

    /**
     * Raw string read by all three orderings. The comparators use it as is, while compareTo parses
     * it through DateService.
     */
    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getTktHtmlBody() {
        return tktHtmlBody;
    }

    public void setTktHtmlBody(String tktHtmlBody) {
        this.tktHtmlBody = tktHtmlBody;
    }

    public String getTktCustEmail() {
        return tktCustEmail;
    }

    /**
     * Returns the same readFlag field as getReadFlag, so either accessor name works.
     */
    public boolean isReadFlag() {
        return readFlag;
    }

    public int getStatusID() {
        return statusID;
    }

    public void setStatusID(int statusID) {
        this.statusID = statusID;
    }

    public void setTktCustEmail(String tktCustEmail) {
        this.tktCustEmail = tktCustEmail;
    }

    public String getTktCustHomePhone() {
        return tktCustHomePhone;
    }

    public void setTktCustHomePhone(String tktCustHomePhone) {
        this.tktCustHomePhone = tktCustHomePhone;
    }

    public String getTktCustWorkPhone() {
        return tktCustWorkPhone;
    }

    public void setTktCustWorkPhone(String tktCustWorkPhone) {
        this.tktCustWorkPhone = tktCustWorkPhone;
    }

    public String getTktCustCellPhone() {
        return tktCustCellPhone;
    }

    public void setTktCustCellPhone(String tktCustCellPhone) {
        this.tktCustCellPhone = tktCustCellPhone;
    }

    public String getTktCustName() {
        return tktCustName;
    }

    public void setTktCustName(String tktCustName) {
        this.tktCustName = tktCustName;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTktAssignedTo() {
        return tktAssignedTo;
    }

    public void setTktAssignedTo(String tktAssignedTo) {
        this.tktAssignedTo = tktAssignedTo;
    }

    public String getTktEmailFrom() {
        return tktEmailFrom;
    }

    public void setTktEmailFrom(String tktEmailFrom) {
        this.tktEmailFrom = tktEmailFrom;
    }

    public String getTktCaseNumber() {
        return tktCaseNumber;
    }

    public void setTktCaseNumber(String tktCaseNumber) { this.tktCaseNumber = tktCaseNumber; }

    public String getTktSubject() {
        return tktSubject;
    }

    public void setTktSubject(String tktSubject) {
        this.tktSubject = tktSubject;
    }

    public String getTktEmailTo() {
        return tktEmailTo;
    }

    public void setTktEmailTo(String tktEmailTo) {
        this.tktEmailTo = tktEmailTo;
    }

    public String getTktEmailCC() {
        return tktEmailCC;
    }

    public void setTktEmailCC(String tktEmailCC) {
        this.tktEmailCC = tktEmailCC;
    }

    public double getEmpID() {
        return empID;
    }

    public void setEmpID(double empID) {
        this.empID = empID;
    }

    public double getLocationID() {
        return locationID;
    }

    public void setLocationID(double locationID) {
        this.locationID = locationID;
    }

    public double getResUserID() {
        return resUserID;
    }

    public void setResUserID(double resUserID) {
        this.resUserID = resUserID;
    }

    public int getInitialResolution() {
        return initialResolution;
    }

    public void setInitialResolution(int initialResolution) {
        this.initialResolution = initialResolution;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getStatusColorCode() {
        return statusColorCode;
    }

    public void setStatusColorCode(String statusColorCode) {
        this.statusColorCode = statusColorCode;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public String getResUserName() { return resUserName; }

    public void setResUserName(String resUserName) {
        this.resUserName = resUserName;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public int getAttachmentCount() { return attachmentCount; }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    /**
     * Builds a debug string with every field except attachmentCount. It includes the full
     * tktHtmlBody, so the output can be long.
     */
    @Override
    public String toString() {
        return "Complaint{" +
                "fyi=" + fyi +
                ", iID=" + iID +
                ", readFlag=" + readFlag +
                ", escalated=" + escalated +
                ", planTypeID='" + planTypeID + '\'' +
                ", accessID='" + accessID + '\'' +
                ", locationID=" + locationID +
                ", empID=" + empID +
                ", actionItem='" + actionItem + '\'' +
                ", resUserID=" + resUserID +
                ", createdDate='" + createdDate + '\'' +
                ", dueDate='" + dueDate + '\'' +
                ", initialResolution=" + initialResolution +
                ", statusID=" + statusID +
                ", status='" + status + '\'' +
                ", tktHtmlBody='" + tktHtmlBody + '\'' +
                ", tktCustEmail='" + tktCustEmail + '\'' +
                ", tktCustHomePhone='" + tktCustHomePhone + '\'' +
                ", tktCustWorkPhone='" + tktCustWorkPhone + '\'' +
                ", tktCustCellPhone='" + tktCustCellPhone + '\'' +
                ", tktCustName='" + tktCustName + '\'' +
                ", priority='" + priority + '\'' +
                ", comments='" + comments + '\'' +
                ", tktAssignedTo='" + tktAssignedTo + '\'' +
                ", tktEmailFrom='" + tktEmailFrom + '\'' +
                ", tktCaseNumber='" + tktCaseNumber + '\'' +
                ", tktSubject='" + tktSubject + '\'' +
                ", tktEmailTo='" + tktEmailTo + '\'' +
                ", tktEmailCC='" + tktEmailCC + '\'' +
                ", pc='" + pc + '\'' +
                ", statusColorCode='" + statusColorCode + '\'' +
                ", resUserName='" + resUserName + '\'' +
                ", noteCount=" + noteCount +
                ", checkForAssign=" + checkForAssign +
                ", lastModifiedTime='" + lastModifiedTime + '\'' +
                '}';
    }

    /**
     * Natural order puts later dates first, because it compares the other complaint's parsed date
     * against this one's. For example, if this date is earlier, the result is positive, so this
     * complaint sorts after the other. If either createdDate is null, it returns 0, treating the
     * pair as equal.
     */
    @Override
    public int compareTo(Complaint compareTo) {
        if ((createdDate != null) && (compareTo.getCreatedDate() != null))
            return DateService.getDateFromString(compareTo.getCreatedDate()).compareTo(DateService.getDateFromString(createdDate));
        else
            return 0;
    }
}
