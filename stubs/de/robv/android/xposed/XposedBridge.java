// Stand-in for the Xposed framework's XposedBridge (not served by any registry): only what the module calls.
package de.robv.android.xposed;

import android.util.Log;

public final class XposedBridge {

    /**
     * Writes one line to the Xposed log, which the framework keeps in the device log under the
     * tag "Xposed".
     */
    public static void log(String text) {
        Log.i("Xposed", text);
    }
}
