/*
 * Reads the module's saved preference switches and turns the enabled ones into Android resource
 * replacements that restyle framework widgets, SystemUI notification surfaces and the SMS app's
 * colors. Both public methods call getPreferences first, so each run sees the preferences file as
 * it is at that moment, and the static switches are set before they are read. initZygote installs
 * system-wide replacements against the framework package, which then reach every app.
 * handleInitPackageResources replaces entries on the resources object it is handed. Colors come
 * from literal strings through Color.parseColor, while dimensions and drawables are forwarded to
 * this module's own resources through modRes.fwd.
 */
package com.mirorex.matejko.xposed.iostheme;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.Color;
import android.os.Environment;

import com.mirorex.matejko.R;
import com.mirorex.matejko.helpers.PackageHelper;
import com.mirorex.matejko.helpers.Utils;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import java.io.File;

public class IOSTheme {

    /**
     * Each switch mirrors one boolean key in the preferences file. They are boxed Booleans that
     * stay null until getPreferences runs, so any `if` on one before that call would throw a
     * NullPointerException while unboxing.
     */
    private static Boolean switchFramework;
    private static Boolean switchColors;
    private static Boolean switchSwitch;
    private static Boolean switchCheck;
    private static Boolean switchProgress;
    private static Boolean switchDialog;
    private static Boolean switchStatusbar;
    private static Boolean switchSMS;

    /**
     * Opens the module's default shared-preferences XML by an absolute path under the data
     * directory, so with the usual /data root the file read is
     * /data/data/com.mirorex.matejko/shared_prefs/com.mirorex.matejko_preferences.xml. It copies
     * each switch into its static field, and a key absent from the file yields false, so a setting
     * never saved leaves that part of the theme off.
     */
    private static void getPreferences() {
        XSharedPreferences pref = new XSharedPreferences(new File(Environment.getDataDirectory(), "data/com.mirorex.matejko/shared_prefs/com.mirorex.matejko_preferences.xml"));
        switchFramework = pref.getBoolean("switch_ios_framework", false);
        switchColors = pref.getBoolean("switch_ios_colors", false);
        switchSwitch = pref.getBoolean("switch_ios_switcher", false);
        switchCheck = pref.getBoolean("switch_ios_checkbox", false);
        switchProgress = pref.getBoolean("switch_ios_progress", false);
        switchDialog = pref.getBoolean("switch_ios_dialog", false);
        switchStatusbar = pref.getBoolean("switch_ios_statusbar", false);
        switchSMS = pref.getBoolean("switch_ios_sms", false);
    }

    /**
     * Replaces SystemUI colors and dimensions, and the SMS app's colors, when the matching switches
     * are on. The status bar group targets PackageHelper.SystemUI, the SMS group
     * PackageHelper.smsAPP.
     */
    public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam, XModuleResources modRes) throws Throwable {
        // Reloaded on every call, so the switches match the file's current contents each time
        // package resources are initialized.
        getPreferences();
        if (switchStatusbar) {
            // The outer catch only sees what escapes the inner handlers, for example an exception
            // thrown by Utils.log itself, because each group below has its own catch.
            try {

                // Each group is wrapped separately. An exception on one replacement skips the rest
                // of that group and is logged, but the later groups still run.
                try {
                    // Color.parseColor reads the eight-digit form as #AARRGGBB, so #ff606060 is
                    // fully opaque with red, green and blue each 0x60.
                    resparam.res.setReplacement(PackageHelper.SystemUI, "color", "system_primary_color", Color.parseColor("#ff606060"));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "color", "system_secondary_color", Color.parseColor("#ff606060"));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "color", "system_secondary_color", Color.parseColor("#ff606060"));
                } catch (Exception e) {
                    Utils.log(e.getMessage(), true);
                }
                try {
                    resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_legacy_background_color", Color.parseColor("#ffD8DBE2"));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_material_background_color", Color.parseColor("#ffD8DBE2"));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_material_background_dimmed_color", Color.parseColor("#ffD8DBE2"));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_material_background_low_priority_color", Color.parseColor("#ffD8DBE2"));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "color", "notification_material_background_media_default_color", Color.parseColor("#ffD8DBE2"));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "color", "qs_tile_text", Color.parseColor("#ffD8DBE2"));
                } catch (Exception e) {
                    Utils.log(e.getMessage(), true);
                }
                try {
                    // modRes.fwd makes the replaced dimension resolve from this module's own
                    // resources. The actual size lives in the module's dim_0 value rather than in
                    // this code.
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "notification_material_rounded_rect_radius", modRes.fwd(R.dimen.dim_0));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "notification_material_rounded_rect_radius_negative", modRes.fwd(R.dimen.dim_0));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "status_bar_expanded_header_elevation", modRes.fwd(R.dimen.dim_0));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "notification_padding", modRes.fwd(R.dimen.dim_0));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "notifications_top_padding", modRes.fwd(R.dimen.dim_0));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "notification_side_padding", modRes.fwd(R.dimen.dim_0));
                } catch (Exception e) {
                    Utils.log(e.getMessage(), true);
                }
                try {
                    // Sizes here also come from the module's dim_* resources, so changing how
                    // large a header, tile or margin appears means editing those resources, not
                    // these calls.
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "status_bar_header_height_expanded", modRes.fwd(R.dimen.dim_100));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "status_bar_expanded_header_elevation", modRes.fwd(R.dimen.dim_15));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "clock_expanded_bottom_margin", modRes.fwd(R.dimen.dim_10));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "qs_brightness_padding_top", modRes.fwd(R.dimen.dim_15));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "qs_tile_icon_size", modRes.fwd(R.dimen.dim_45));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "qs_tile_height", modRes.fwd(R.dimen.dim_100));
                    resparam.res.setReplacement(PackageHelper.SystemUI, "dimen", "status_bar_weather_padding_end", modRes.fwd(R.dimen.dim_20));
                } catch (Exception e) {
                    Utils.log(e.getMessage(), true);
                }


            } catch (Exception e) {
                Utils.log(e.getMessage(), true);
            }
        }
        // Independent of the status bar switch, so both groups can apply in the same call. This
        // group is a single try, so one failing replacement skips every remaining SMS color.
        if (switchSMS) {
            try {
                // A six-digit string carries no alpha part and Color.parseColor makes it opaque.
                // #37ADA2 on the next lines and #ff37ADA2 below both yield 0xff37ADA2.
                resparam.res.setReplacement(PackageHelper.smsAPP, "color", "actionbar_background_color_dark", Color.parseColor("#ffffff"));
                resparam.res.setReplacement(PackageHelper.smsAPP, "color", "actionbar_background_color", Color.parseColor("#37ADA2"));
                resparam.res.setReplacement(PackageHelper.smsAPP, "color", "mms_theme_color", Color.parseColor("#37ADA2"));
                resparam.res.setReplacement(PackageHelper.smsAPP, "color", "mms_theme_color_dark", Color.parseColor("#37ADA2"));
                resparam.res.setReplacement(PackageHelper.smsAPP, "color", "mms_theme_color_accent", Color.parseColor("#ff37ADA2"));
                resparam.res.setReplacement(PackageHelper.smsAPP, "color", "actionbar_text", Color.parseColor("#ffffffff"));
            } catch (Exception e) {
                Utils.log(e.getMessage(), true);
            }
        }
    }

    /**
     * Installs replacements through the static XResources API, which applies them to every app's
     * resources rather than one package's. Preferences are loaded first because nothing else sets
     * the switches before this point.
     */
    public void initZygote(IXposedHookZygoteInit.StartupParam startupParam, XModuleResources modRes) throws Throwable {
        getPreferences();
        if (switchStatusbar) {
            // Only these notification colors are guarded. A failure here is logged and the
            // framework block below still runs.
            try {
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "system_notification_accent_color", Color.parseColor("#ffD8DBE2"));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "notification_icon_bg_color", Color.parseColor("#ffD8DBE2"));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "notification_action_color_filter", Color.parseColor("#ff000000"));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "notification_media_primary_color", Color.parseColor("#ff000000"));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "notification_media_secondary_color", Color.parseColor("#ff000000"));
            } catch (Exception e) {
                Utils.log(e.getMessage(), true);
            }

        }
        // Master switch for the framework widget group: none of the nested switches has any effect
        // unless this one is on. Nothing in this block sits inside a try, so an exception from any
        // call leaves initZygote and skips every replacement after it.
        if (switchFramework) {
            if (switchColors) {
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "material_deep_teal_200", Color.parseColor("#ff1681F7"));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "material_deep_teal_500", Color.parseColor("#ff1681F7"));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "material_blue_grey_800", Color.parseColor("#ff1681F7"));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "material_blue_grey_900", Color.parseColor("#ff1681F7"));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "color", "material_blue_grey_950", Color.parseColor("#ff1681F7"));
            }
            if (switchCheck) {
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "btn_check_material_anim", modRes.fwd(R.drawable.btn_check_material_anim));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "btn_default_mtrl_shape", modRes.fwd(R.drawable.btn_default_mtrl_shape));
            }
            if (switchDialog) {
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "dialog_background_material", modRes.fwd(R.drawable.dialog_background_material));
            }
            if (switchProgress) {
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "progress_large", modRes.fwd(R.drawable.progress_large));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "progress_large_holo", modRes.fwd(R.drawable.progress_large_holo));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "progress_large_material", modRes.fwd(R.drawable.progress_large_material));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "progress_large_white", modRes.fwd(R.drawable.progress_large_white));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "progress_medium", modRes.fwd(R.drawable.progress_medium));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "progress_medium_holo", modRes.fwd(R.drawable.progress_medium_holo));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "progress_medium_material", modRes.fwd(R.drawable.progress_medium_material));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "progress_medium_white", modRes.fwd(R.drawable.progress_medium_white));
            }
            if (switchSwitch) {
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "switch_thumb_material_anim", modRes.fwd(R.drawable.switch_thumb_material_anim));
                XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "switch_track_material", modRes.fwd(R.drawable.switch_track_material));
            }
            // These three drawables are replaced whenever the master switch is on, whatever the
            // nested switches say.
            XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "toast_frame", modRes.fwd(R.drawable.toast_frame));
            XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "list_divider_material", modRes.fwd(R.drawable.list_divider_material));
            XResources.setSystemWideReplacement(PackageHelper.androidFramework, "drawable", "popup_background_material", modRes.fwd(R.drawable.popup_background_material));
        }


    }
}
