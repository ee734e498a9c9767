/*
 * Holds one note's fields behind plain setters and getters, and orders notes by their date text so
 * that sorting a list yields time order. The three numeric ids can be set but not read back here;
 * only the text fields and the icon id have getters.
 */
package com.welvozo.workpulse.model;

/* POJO class, one TrnNotes row; natural order oldest first by notesDate */

public class Notes implements Comparable<Notes> {

    private double iID, noteId, empID;
    private String notes, notesDate, empName, noteType;
    private int iconId;

    public void setiID(double iID) {
        this.iID = iID;
    }

    public void setNoteId(double noteId) {
        this.noteId = noteId;
    }

    public void setEmpID(double empID) {
        this.empID = empID;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotesDate() {
        return notesDate;
    }

    public void setNotesDate(String notesDate) {
        this.notesDate = notesDate;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    /**
     * Dates are "yyyy-MM-dd'T'HH:mm:ss" text, so text order is time order. A null date sorts first.
     */
    @Override
    public int compareTo(Notes another) {
        // A null date on either side becomes "", so two undated notes compare equal and an undated
        // note compares below any note with date text.
        String date1 = (notesDate == null) ? "" : notesDate;
        String date2 = (another.notesDate == null) ? "" : another.notesDate;
        // String.compareTo compares character by character, so this matches time order only while
        // every date keeps the same fixed-width, zero-padded layout.
        return date1.compareTo(date2);
    }
}
