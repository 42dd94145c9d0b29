/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.mirorex.matejko;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mirorex.matejko.permission.C2D_MESSAGE";
    }
}
