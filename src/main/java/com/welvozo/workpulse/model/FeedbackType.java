/*
 * Carries one feedback type: its id, display name, sequence and several share and access settings
 * held as strings. In FeedbackMainActivity only getiID and getFeedbackName are read, to label rows
 * and open FeedbackListActivity.
 */
package com.welvozo.workpulse.model;

/* POJO class, one MstFeedbackType row */

public class FeedbackType {

    /**
     * A double. FeedbackMainActivity narrows it to int for its count queries.
     */
    private double iID;
    /**
     * Settings such as appAccess and showDirectReportLink are stored as given, with no parsing
     * here.
     */
    private String feedbackType, appAccess, feedbackName, shareFeedbackName, shareFeedback,
            feedbackFor, shareType, showDirectReportLink;
    /**
     * FeedbackMainActivity keeps its unread counts in its own array rather than in this field.
     */
    private int sequence, unReadFeedbackCount;

    public double getiID() {
        return iID;
    }

    public void setiID(double iID) {
        this.iID = iID;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public void setAppAccess(String appAccess) {
        this.appAccess = appAccess;
    }

    public String getFeedbackName() {
        return feedbackName;
    }

    public void setFeedbackName(String feedbackName) {
        this.feedbackName = feedbackName;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setShareFeedbackName(String shareFeedbackName) {
        this.shareFeedbackName = shareFeedbackName;
    }

    public void setShareFeedback(String shareFeedback) {
        this.shareFeedback = shareFeedback;
    }

    public void setFeedbackFor(String feedbackFor) {
        this.feedbackFor = feedbackFor;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setShowDirectReportLink(String showDirectReportLink) {
        this.showDirectReportLink = showDirectReportLink;
    }

    public void setUnReadFeedbackCount(int unReadFeedbackCount) {
        this.unReadFeedbackCount = unReadFeedbackCount;
    }
}
