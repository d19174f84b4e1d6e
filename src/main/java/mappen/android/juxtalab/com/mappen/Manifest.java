/*
 * Permission name constants for the C2D_MESSAGE permission and for provider read/write access,
 * under the app's package prefix.
 */
package mappen.android.juxtalab.com.mappen;

public final class Manifest {
    public final static class permission {

        public static final String C2D_MESSAGE = "mappen.android.juxtalab.com.mappen.permission.C2D_MESSAGE";

        public static final String READ_WRITE = "mappen.android.juxtalab.com.mappen.provider.READ_WRITE";
    }
}
