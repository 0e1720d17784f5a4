/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package com.evrario.nbaagc2016;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lawpavilion.nbaagc2016.permission.C2D_MESSAGE";
    }
}
