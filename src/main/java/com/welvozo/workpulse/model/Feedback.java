/*
 * Data holder for one feedback entry: location, rating, note and read-state fields, with numeric
 * IDs stored as doubles. sortByRate and sortByRateDes parse feedbackOSAT as an integer. sortByDate
 * and sortByDateDes compare feedbackDate strings lexically, and the descending one breaks ties
 * with lastModifiedTime. compareTo parses both dates through DateService and puts later entries
 * first. feedbackOSAT starts as "1", so a new object can be rating-sorted before a rating is set.
 */
package com.welvozo.workpulse.model;

import com.welvozo.workpulse.util.DateService;

import java.util.Comparator;

/* POJO class, defines the Feedback entity */

public class Feedback implements Comparable<Feedback> {

    public static Comparator<Feedback> sortByRate = new Comparator<Feedback>() {
        @Override
        public int compare(Feedback item1, Feedback item2) {
            // Integer.parseInt throws NumberFormatException on a null or non-numeric feedbackOSAT.
            // For ratings 4 and 2 the difference is 2, so the 4 sorts after the 2. Subtracting int
            // values of extreme opposite sign can overflow.
            return Integer.parseInt(item1.getFeedbackOSAT()) - Integer.parseInt(item2.getFeedbackOSAT());
        }
    };

    public static Comparator<Feedback> sortByRateDes = new Comparator<Feedback>() {
        @Override
        public int compare(Feedback item1, Feedback item2) {
            // Operands swapped: ratings 4 and 2 give -2 here, so the higher rating comes first.
            return (Integer.parseInt(item2.getFeedbackOSAT())) - Integer.parseInt(item1.getFeedbackOSAT());
        }
    };

    public static Comparator<Feedback> sortByDate = new Comparator<Feedback>() {
        @Override
        public int compare(Feedback cmp1, Feedback cmp2) {
            // Lexical ascending comparison of the raw feedbackDate strings. A null date on the
            // first argument throws NullPointerException.
            return cmp1.getFeedbackDate().compareTo(cmp2.getFeedbackDate());
        }
    };
    public static Comparator<Feedback> sortByDateDes = new Comparator<Feedback>() {
        @Override
        public int compare(Feedback item1, Feedback item2) {
            String date1 = item1.getFeedbackDate();
            String date2 = item2.getFeedbackDate();
            // The equality test ignores case but compareTo does not, so dates that differ only in
            // letter case are treated as the same day.
            if (date1.equalsIgnoreCase(date2)) {
                // On equal dates, the greater lastModifiedTime string comes first. That field must
                // be non-null here.
                return (item2.getLastModifiedTime().compareTo(item1.getLastModifiedTime()));
            } else {
                // Different dates: the lexically greater date string comes first.
                return (date2.compareTo(date1));
            }
        }
    };
    private double iID, accessID, feedbackTypeID, createdEmpID, locationID, feedbackQuestionID;
    /**
     * feedbackOSAT defaults to "1" so the rating comparators can parse it on an unset object. The
     * other strings start as null.
     */
    private String shareFeedback, rating, pc, city, state, feedback, feedbackOSAT = "1", feedbackDate, address, lastModifiedTime;
    private int noteCount;
    private boolean readStatus;

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public double getiID() {
        return iID;
    }

    public void setiID(double iID) {
        this.iID = iID;
    }

    public double getAccessID() {
        return accessID;
    }

    public void setAccessID(double accessID) {
        this.accessID = accessID;
    }

    public double getFeedbackTypeID() {
        return feedbackTypeID;
    }

    public void setFeedbackTypeID(double feedbackTypeID) {
        this.feedbackTypeID = feedbackTypeID;
    }

    public double getCreatedEmpID() {
        return createdEmpID;
    }

    public void setCreatedEmpID(double createdEmpID) {
        this.createdEmpID = createdEmpID;
    }

    public double getLocationID() {
        return locationID;
    }

    public void setLocationID(double locationID) {
        this.locationID = locationID;
    }

    public double getFeedbackQuestionID() {
        return feedbackQuestionID;
    }

    public void setFeedbackQuestionID(double feedbackQuestionID) {
        this.feedbackQuestionID = feedbackQuestionID;
    }

    public String getShareFeedback() {
        return shareFeedback;
    }

    public void setShareFeedback(String shareFeedback) {
        this.shareFeedback = shareFeedback;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getFeedbackOSAT() {
        return feedbackOSAT;
    }

    public void setFeedbackOSAT(String feedbackOSAT) {
        this.feedbackOSAT = feedbackOSAT;
    }

    public String getFeedbackDate() {
        return feedbackDate;
    }

    public void setFeedbackDate(String feedbackDate) {
        this.feedbackDate = feedbackDate;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    @Override
    public String toString() {
        return "Feedback{" +
                "noteCount=" + noteCount +
                ", iID=" + iID +
                ", accessID=" + accessID +
                ", feedbackTypeID=" + feedbackTypeID +
                ", createdEmpID=" + createdEmpID +
                ", locationID=" + locationID +
                ", feedbackQuestionID=" + feedbackQuestionID +
                ", shareFeedback='" + shareFeedback + '\'' +
                ", rating='" + rating + '\'' +
                ", pc='" + pc + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", feedback='" + feedback + '\'' +
                ", feedbackOSAT='" + feedbackOSAT + '\'' +
                ", feedbackDate='" + feedbackDate + '\'' +
                ", address='" + address + '\'' +
                ", lastModifiedTime='" + lastModifiedTime + '\'' +
                ", readStatus=" + readStatus +
                '}';
    }

    /**
     * Same rule as the complaint ordering: it compares the other entry's parsed feedbackDate
     * against this one's, so later dates come first. If either date is null, it returns 0.
     */
    @Override
    public int compareTo(Feedback compareTo) {
        if ((feedbackDate != null) && (compareTo.getFeedbackDate() != null))
            return DateService.getDateFromString(compareTo.getFeedbackDate()).compareTo(DateService.getDateFromString(feedbackDate));
        else
            return 0;
    }
}
