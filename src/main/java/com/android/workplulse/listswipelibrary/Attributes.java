package com.android.workplulse.listswipelibrary;

public class Attributes {

    /**
     * Single: opening a row closes the other open rows. Multiple: rows open independently.
     */
    public enum Mode {
        Single,
        Multiple
    }
}
