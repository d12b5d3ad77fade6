package com.zenvevo.lime;

/**
 * Stub file that points to the top level package.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Full permission name, with the app's package as its prefix.
         */
        public static final String C2D_MESSAGE = "com.zenvevo.lime.permission.C2D_MESSAGE";
    }
}
