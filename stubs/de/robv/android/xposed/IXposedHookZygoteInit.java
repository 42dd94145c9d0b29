// Stand-in for the Xposed framework's IXposedHookZygoteInit (not served by any registry).
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {

    /** Called once in the zygote, with the path of the module's own APK. */
    void initZygote(StartupParam startupParam) throws Throwable;

    final class StartupParam {
        public String modulePath;
    }
}
