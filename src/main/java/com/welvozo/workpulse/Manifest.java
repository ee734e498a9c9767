/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.welvozo.workpulse;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.workpulse.welvozo.permission.C2D_MESSAGE";
    }
}
