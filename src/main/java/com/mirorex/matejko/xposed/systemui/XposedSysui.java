/*
 * Recolors SystemUI from user-chosen values. Each time package resources are initialized, it
 * reloads four on/off switches and six ARGB color ints from the module's preferences file, then
 * applies each enabled color group as replacements on the SystemUI package. initZygote is empty,
 * so this class makes no system-wide replacement. A color is read into its field on every call but
 * only reaches SystemUI when its group's switch is on.
 */
package com.mirorex.matejko.xposed.systemui;

import android.os.Environment;

import com.mirorex.matejko.helpers.PackageHelper;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import java.io.File;

public class XposedSysui implements IXposedHookInitPackageResources, IXposedHookZygoteInit {

    private static Boolean notifTheming;
    private static Boolean primariesTheming;
    private static Boolean qsTheming;
    private static Boolean rippleTheming;

    /**
     * Colors are kept as packed ARGB ints exactly as stored in preferences, and are passed to
     * setReplacement without conversion.
     */
    private static int primaryColor;
    private static int secondaryColor;
    private static int accentColor;

    private static int notifBg;
    private static int qsColor;
    private static int rippleColor;

    /**
     * Switches default to false. Colors default to opaque values, 0xff212121 for the primary,
     * secondary and accent colors and 0xfffafafa for the rest. A default only matters when its
     * switch is on but no color was ever saved.
     */
    private static void getColors() {
        XSharedPreferences pref = new XSharedPreferences(new File(Environment.getDataDirectory(), "data/com.mirorex.matejko/shared_prefs/com.mirorex.matejko_preferences.xml"));
        primariesTheming = pref.getBoolean("switch_primaries_theming_sysui", false);
        notifTheming = pref.getBoolean("switch_notification_theming_sysui", false);
        qsTheming = pref.getBoolean("switch_qs_text_theming_sysui", false);
        rippleTheming = pref.getBoolean("switch_ripple_theming_sysui", false);

        primaryColor = pref.getInt("sysui_primary_color", 0xff212121);
        secondaryColor = pref.getInt("sysui_secondary_color", 0xff212121);
        accentColor = pref.getInt("sysui_accent_color", 0xff212121);
        notifBg = pref.getInt("sysui_notification_color", 0xfffafafa);
        qsColor = pref.getInt("sysui_qs_color", 0xfffafafa);
        rippleColor = pref.getInt("sysui_ripple_color", 0xfffafafa);

    }

    /**
     * Fields are refreshed first, so the switches below are never null when unboxed. There is no
     * try here, so an exception from one replacement ends the method and skips every later group.
     */
    public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable {
        getColors();
        if (primariesTheming) {
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "system_primary_color", primaryColor);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "system_secondary_color", secondaryColor);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "system_accent_color", accentColor);
        }
        if (notifTheming) {
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_material_background_color", notifBg);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_legacy_background_color", notifBg);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_material_background_low_priority_color", notifBg);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_material_background_dimmed_color", notifBg);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_material_background_media_default_color", notifBg);
        }
        if (qsTheming) {
            // One value covers the divider, tile text, text and subhead alike, so they cannot be
            // colored separately.
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "qs_tile_divider", qsColor);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "qs_tile_text", qsColor);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "qs_text", qsColor);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "qs_subhead", qsColor);
        }
        if (rippleTheming) {
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_ripple_untinted_color", rippleColor);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_ripple_color_low_priority", rippleColor);
            resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_ripple_tinted_color", rippleColor);
        }

    }

    /**
     * Required by IXposedHookZygoteInit and left empty, so all of this class's work happens per
     * package in handleInitPackageResources.
     */
    public void initZygote(StartupParam startupParam) throws Throwable {

    }

}
