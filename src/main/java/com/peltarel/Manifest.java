/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.peltarel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.peltarel.permission.C2D_MESSAGE";
    }
}
