// Stand-in for the Xposed framework's IXposedHookLoadPackage (not served by any registry).
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {

    /** Called for each app package when it is loaded. */
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
