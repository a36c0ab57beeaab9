/*
 * Exposes one constant naming the app's custom C2D_MESSAGE permission.
 */
package com.dornevex.turase2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dornevex.turase2.permission.C2D_MESSAGE";
    }
}
