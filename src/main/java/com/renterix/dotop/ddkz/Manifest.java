/*
 * Holds the app's custom permission name as a string constant.
 */
package com.renterix.dotop.ddkz;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.renterix.dotop.ddkz.permission.JPUSH_MESSAGE";
    }
}
