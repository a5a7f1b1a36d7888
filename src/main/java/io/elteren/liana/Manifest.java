package io.elteren.liana;

/**
 * Class provides constants from Manifest.xml.
 */
public final class Manifest {

    /**
     * This must match the permission name declared in the manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "io.elteren.liana.gcm.permission.C2D_MESSAGE";
    }

}
