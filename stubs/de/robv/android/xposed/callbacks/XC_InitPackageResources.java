// Stand-in for the Xposed framework's XC_InitPackageResources (not served by any registry).
package de.robv.android.xposed.callbacks;

import android.content.res.XResources;

public final class XC_InitPackageResources {

    /** The package whose resources are being loaded, and those resources. */
    public static final class InitPackageResourcesParam {
        public String packageName;
        public XResources res;
    }
}
