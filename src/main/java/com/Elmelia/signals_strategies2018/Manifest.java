/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.Elmelia.signals_strategies2018;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.Elmelia.signals_strategies2018.permission.C2D_MESSAGE";
    }
}
