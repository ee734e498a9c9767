package com.android.workplulse.libdrawermenu;

/**
 * The side of the screen a MenuDrawer's menu panel shows on.
 */
public enum Position {
    LEFT,
    RIGHT
}
