/*
 * Exposes one permission name as a string constant so code can refer to it.
 */
package com.ixvezo.lightchats;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixvezo.galleryview.permission.C2D_MESSAGE";
    }
}
