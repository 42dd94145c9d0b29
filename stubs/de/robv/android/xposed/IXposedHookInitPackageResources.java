// Stand-in for the Xposed framework's IXposedHookInitPackageResources (not served by any registry).
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_InitPackageResources;

public interface IXposedHookInitPackageResources {

    /** Called for each app package when its resources are loaded. */
    void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable;
}
