// Stand-in for the Xposed framework's XC_LoadPackage (not served by any registry).
package de.robv.android.xposed.callbacks;

public final class XC_LoadPackage {

    /** The package being loaded; the module reads nothing of it. */
    public static final class LoadPackageParam {
    }
}
