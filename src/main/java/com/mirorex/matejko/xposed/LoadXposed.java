/*
 * Turns the app's saved switches into Xposed theming hooks. initZygote runs first: it reloads
 * preferences, caches three switches in static fields and loads the module's resources. It then
 * starts either the iOS theme or the framework colour replacement, with the iOS theme winning when
 * both are on, and starts SystemUI theming independently. handleInitPackageResources later reuses
 * those statics for each package's resources, so it depends on initZygote having already run.
 */
package com.mirorex.matejko.xposed;

import android.content.res.XModuleResources;
import android.os.Environment;

import com.mirorex.matejko.xposed.framework.XposedColors;
import com.mirorex.matejko.xposed.iostheme.IOSTheme;
import com.mirorex.matejko.xposed.systemui.XposedSysui;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.File;

import static com.mirorex.matejko.helpers.PackageHelper.PG_MATEJKO;
import static com.mirorex.matejko.helpers.PackageHelper.Settings;
import static com.mirorex.matejko.helpers.PackageHelper.SystemUI;
import static com.mirorex.matejko.helpers.PackageHelper.smsAPP;
import static com.mirorex.matejko.helpers.PackageHelper.versionName;
import static com.mirorex.matejko.helpers.Utils.log;

public class LoadXposed implements IXposedHookInitPackageResources, IXposedHookLoadPackage, IXposedHookZygoteInit {

    private static File file;
    private static XModuleResources modRes;
    /**
     * Starts out bound by package name; refreshPreferences replaces it with an instance bound to
     * the explicit preferences file path.
     */
    private static XSharedPreferences pref = new XSharedPreferences(PG_MATEJKO);
    /**
     * Boxed and null until refreshPreferences runs, so unboxing them in a resource hook before
     * then would throw a NullPointerException.
     */
    private static Boolean switchFramework, switchSystemUI, switchIOS;
    private static String MODULE_PATH = null;

    /**
     * Each switch defaults to false when its key is missing, so with none saved no theming hook is
     * installed.
     */
    private static void refreshPreferences() {
        pref = new XSharedPreferences(file = new File(Environment.getDataDirectory(), "data/com.mirorex.matejko/shared_prefs/com.mirorex.matejko_preferences.xml"));

        switchFramework = pref.getBoolean("switch_system_theming", false);
        switchSystemUI = pref.getBoolean("switch_systemui_theming", false);
        switchIOS = pref.getBoolean("switch_ios_theme", false);

        pref.reload();
    }

    @Override
    public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable {
        String pgName = resparam.packageName;

        // For SystemUI the iOS theme takes precedence: with both switches on, only the iOS
        // resources are applied.
        if (pgName.equals(SystemUI)) {
            if (switchIOS) {
                IOSTheme iosTheme = new IOSTheme();
                iosTheme.handleInitPackageResources(resparam, modRes);
            } else if (switchSystemUI) {
                XposedSysui xposedSysui = new XposedSysui();
                xposedSysui.handleInitPackageResources(resparam);
            }
        }

        // The messaging app is themed only through the iOS theme.
        if (pgName.equals(smsAPP)) {
            if (switchIOS) {
                IOSTheme iosTheme = new IOSTheme();
                iosTheme.handleInitPackageResources(resparam, modRes);
            }
        }

        if (pgName.equals(Settings)) {
        }
    }

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
    }

    @Override
    public void initZygote(StartupParam startupParam) throws Throwable {

        log("loaded module, version: " + versionName, true);

        pref.hasFileChanged();

        // The package-name instance is reloaded and made world-readable before it is swapped for
        // the path-bound one that actually supplies the switches.
        pref.reload();

        pref.makeWorldReadable();

        refreshPreferences();

        MODULE_PATH = startupParam.modulePath;
        // Module resources are loaded once here and kept for the iOS theme's resource hooks in
        // every later package.
        modRes = XModuleResources.createInstance(MODULE_PATH, null);

        if (switchIOS) {
            IOSTheme iosTheme = new IOSTheme();
            iosTheme.initZygote(startupParam, modRes);
        } else if (switchFramework) {
            XposedColors xposedColors = new XposedColors();
            xposedColors.initZygote(startupParam);
        }

        // SystemUI zygote hooks are installed regardless of the iOS switch, unlike the resource
        // hook above, which skips SystemUI theming when iOS is on.
        if (switchSystemUI) {
            XposedSysui xposedSysui = new XposedSysui();
            xposedSysui.initZygote(startupParam);
        }

    }
}
