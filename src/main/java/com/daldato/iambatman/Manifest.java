/*
 * Holds a single permission-name string constant for this package.
 */
package com.daldato.iambatman;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.daldato.iambatman.permission.C2D_MESSAGE";
    }
}
