/*
 * Reads user-picked colours and per-group switches from the app's preferences file, then registers
 * system-wide replacements for named framework resources, so every app that loads them gets the
 * chosen values. getColors must run first, because the statics it fills are what each group passes
 * in. The groups are primaries, accent, ripple, text, buttons and dialog background, and each is
 * applied only when its switch is on. The dialog background is built lazily by a loader that reads
 * the cached colour and radius.
 */
package com.mirorex.matejko.xposed.framework;

import android.content.res.XResources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Environment;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;

import java.io.File;

import static com.mirorex.matejko.helpers.PackageHelper.androidFramework;
import static com.mirorex.matejko.helpers.Utils.log;

public class XposedColors implements IXposedHookZygoteInit {

    /**
     * Colours are ARGB ints as stored by the app; cornerRadius is used in pixels by the dialog
     * loader.
     */
    private static int primaryDark, primaryDarkStatusbar, primaryLight, accentLight, accentDark, rippleDark, rippleLight,
            primaryTextLight, primaryTextDark, secondaryTextLight, secondaryTextDark, buttonDark, buttonLight,
            dialogBgColor, cornerRadius;
    /**
     * Every group switch defaults to false, so with nothing saved no replacement is registered.
     */
    private static Boolean primariesTheming, accentTheming, rippleTheming, textTheming, buttonsTheming, dialogTheming;

    private static void getColors() {

        // Bound to the same file path LoadXposed reads, so both see the same saved settings.
        XSharedPreferences pref = new XSharedPreferences(new File(Environment.getDataDirectory(), "data/com.mirorex.matejko/shared_prefs/com.mirorex.matejko_preferences.xml"));

        // Each default applies only when its key is missing; for example, with primaries theming
        // on and no saved dark colour, 0xff212121 replaces the five dark colours below.
        primaryDark = pref.getInt("framework_primary_dark_color", 0xff212121);
        // The status bar shade has its own key and default, separate from primaryDark, and is used
        // only for the light-status-bar colour below.
        primaryDarkStatusbar = pref.getInt("framework_primary_dark_statusbar_color", 0xFF00FFFF);
        primaryLight = pref.getInt("framework_primary_light_color", 0xfffafafa);
        accentLight = pref.getInt("framework_accent_light_color", 0xff009688);
        accentDark = pref.getInt("framework_accent_dark_color", 0xff009688);
        rippleDark = pref.getInt("framework_ripple_dark_color", 0xff212121);
        rippleLight = pref.getInt("framework_ripple_light_color", 0xfffafafa);
        primaryTextDark = pref.getInt("framework_primary_text_dark_color", 0xfffafafa);
        primaryTextLight = pref.getInt("framework_primary_text_light_color", 0xff212121);
        secondaryTextDark = pref.getInt("framework_secondary_text_dark_color", 0xfffafafa);
        secondaryTextLight = pref.getInt("framework_secondary_text_light_color", 0xff212121);
        buttonDark = pref.getInt("framework_button_dark_color", 0xff5a595b);
        buttonLight = pref.getInt("framework_button_light_color", 0xffd6d7d7);

        // Read as a whole number of pixels; the default of 4 gives 4 px corners.
        cornerRadius = pref.getInt("dialog_corner_radius", 4);
        dialogBgColor = pref.getInt("framework_dialog_bg_color", 0xfffafafa);

        primariesTheming = pref.getBoolean("switch_primaries_theming", false);
        accentTheming = pref.getBoolean("switch_accent_theming", false);
        rippleTheming = pref.getBoolean("switch_ripple_theming", false);
        textTheming = pref.getBoolean("switch_text_theming", false);
        buttonsTheming = pref.getBoolean("switch_buttons_theming", false);
        dialogTheming = pref.getBoolean("switch_dialogs_theming", false);

    }

    @Override
    public void initZygote(StartupParam startupParam) throws Throwable {
        log("Theming framework colors", true);

        // Preferences are read once per initZygote call; nothing in this class reads them again
        // later.
        getColors();

        // A failure in one group skips every group after it: if an accent replacement throws, the
        // ripple, text, buttons and dialog replacements are not registered, while the primaries
        // already set stay in place.
        try {
            if (primariesTheming) {
                log("Primaries theming", true);
                // The dark primary replaces five framework colours here, and the light primary
                // replaces six below.
                XResources.setSystemWideReplacement(androidFramework, "color", "legacy_primary_dark", primaryDark);
                XResources.setSystemWideReplacement(androidFramework, "color", "material_grey_900", primaryDark);
                XResources.setSystemWideReplacement(androidFramework, "color", "primary_dark_material_dark", primaryDark);
                XResources.setSystemWideReplacement(androidFramework, "color", "material_grey_600", primaryDark);
                XResources.setSystemWideReplacement(androidFramework, "color", "holo_primary_dark", primaryDark);
                XResources.setSystemWideReplacement(androidFramework, "color", "primary_dark_material_light_light_status_bar", primaryDarkStatusbar);

                XResources.setSystemWideReplacement(androidFramework, "color", "legacy_primary_light", primaryLight);
                XResources.setSystemWideReplacement(androidFramework, "color", "legacy_primary", primaryLight);
                XResources.setSystemWideReplacement(androidFramework, "color", "holo_light_primary", primaryLight);
                XResources.setSystemWideReplacement(androidFramework, "color", "holo_light_primary_light", primaryLight);
                XResources.setSystemWideReplacement(androidFramework, "color", "material_grey_100", primaryLight);
                XResources.setSystemWideReplacement(androidFramework, "color", "holo_primary_light", primaryLight);
            }

            if (accentTheming) {
                log("Accent theming", true);
                // The light-theme accent goes to the teal 500 colour and the dark-theme accent to
                // teal 200.
                XResources.setSystemWideReplacement(androidFramework, "color", "material_deep_teal_500", accentLight);
                XResources.setSystemWideReplacement(androidFramework, "color", "material_deep_teal_200", accentDark);

            }

            if (rippleTheming) {
                log("Ripple theming", true);
                XResources.setSystemWideReplacement(androidFramework, "color", "ripple_material_dark", rippleDark);
                XResources.setSystemWideReplacement(androidFramework, "color", "ripple_material_light", rippleLight);
            }

            if (textTheming) {
                log("Ripple theming", true);
                XResources.setSystemWideReplacement(androidFramework, "color", "primary_text_default_material_light", primaryTextLight);
                XResources.setSystemWideReplacement(androidFramework, "color", "primary_text_default_material_dark", primaryTextDark);
                XResources.setSystemWideReplacement(androidFramework, "color", "secondary_text_default_material_light", secondaryTextLight);
                XResources.setSystemWideReplacement(androidFramework, "color", "secondary_text_default_material_dark", secondaryTextDark);
                // Besides the user's text colours, four notification colours are set to fixed
                // values rather than preferences whenever text theming is on.
                XResources.setSystemWideReplacement(androidFramework, "color", "notification_action_color_filter", Color.parseColor("#8a000000"));
                XResources.setSystemWideReplacement(androidFramework, "color", "notification_media_primary_color", Color.parseColor("#ffffffff"));
                XResources.setSystemWideReplacement(androidFramework, "color", "notification_media_secondary_color", Color.parseColor("#b3ffffff"));
                XResources.setSystemWideReplacement(androidFramework, "color", "notification_progress_background_color", Color.parseColor("#8a000000"));
            }

            if (buttonsTheming) {
                log("Buttons theming", true);
                XResources.setSystemWideReplacement(androidFramework, "color", "button_material_dark", buttonDark);
                XResources.setSystemWideReplacement(androidFramework, "color", "button_material_light", buttonLight);
            }

            if (dialogTheming) {
                // The loader runs when the drawable is loaded rather than now, and each call
                // builds a new GradientDrawable from the cached colour and radius.
                XResources.setSystemWideReplacement(androidFramework, "drawable", "dialog_background_material", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources res, int id) throws Throwable {
                        GradientDrawable gdDefault = new GradientDrawable();
                        gdDefault.setColor(dialogBgColor);
                        gdDefault.setCornerRadius(cornerRadius);
                        // With the default radius of 4, the result is a rectangle in dialogBgColor
                        // with 4 px corners, inset 16 px on every side.
                        return new InsetDrawable(gdDefault, 16);
                    }
                });
            }
        } catch (Exception e) {
            // Only the message of the caught exception is logged.
            log(e.fillInStackTrace().getMessage(), true);
        }
    }
}
