/*
 * Carries one question's text, numeric id and a checked flag; being Serializable lets instances be
 * written into Intent extras and read back on another screen.
 */
package com.welvozo.workpulse.model;

import java.io.Serializable;

/* POJO class, one MstGuestFeedbackQuestion row (passed in Intent extras) */

public class Question implements Serializable {

    private String question;
    private double iID;
    /**
     * Starts false and changes only through setIsChecked.
     */
    private boolean checked;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public double getiID() {
        return iID;
    }

    public void setiID(double iID) {
        this.iID = iID;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The setter is named setIsChecked while the getter is isChecked.
     */
    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }
}
