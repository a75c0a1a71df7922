/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.evvitix.mbc2ndscreenandroid;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.evvitix.mbc2ndscreenandroid.permission.C2D_MESSAGE";
    }
}
