/*
 * Holds one case action's note, date, author name and icon fields, plus a checked flag for lists.
 * compareTo orders items by ascending sequence, so sorting a list puts the lowest sequence first.
 */
package com.welvozo.workpulse.model;

/* POJO class, one action (note) of a case joined with its icon; natural order by icon sequence */

public class ActionItem implements Comparable<ActionItem> {

    private String id, note, notesDate, empName, iconName;
    /**
     * The ids are stored as doubles, like the iID fields of the other models.
     */
    private double noteId, empId;
    private int iconId, sequence;
    /**
     * A per-item flag set by callers. It plays no part in the ordering.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNoteId(double noteId) {
        this.noteId = noteId;
    }

    public void setEmpId(double empId) {
        this.empId = empId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNotesDate() {
        return notesDate;
    }

    public void setNotesDate(String notesDate) {
        this.notesDate = notesDate;
    }

    /**
     * Same value as getNotesDate.
     */
    public String getNoteDate() {
        return notesDate;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(ActionItem another) {
        // Integer.compare avoids the overflow that subtracting two sequences could cause. Equal
        // sequences compare as 0, so a stable sort such as Collections.sort keeps their existing
        // order.
        return Integer.compare(sequence, another.sequence);
    }
}
