/*
 * Checks what the module registers when it is loaded the way the Xposed framework loads it:
 * loadModule runs initZygote, and initPackageResources hands the module one package's resources.
 * Each test first writes the preferences XML at the path the module reads, then inspects the
 * system-wide map and the per-package maps, which are keyed pkg:type/name. The system-wide map is
 * static and shared by all tests, so it is emptied before each one, while each package gets a new
 * map per call. The last test writes the preferences through the real Framework screen, which ties
 * the app's output to the module's input.
 */
package com.mirorex.matejko;

import android.content.res.XResForwarder;
import android.content.res.XResources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.preference.PreferenceFragment;

import com.mirorex.matejko.ui.SettingsTheming;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;

import static com.mirorex.matejko.ModuleStart.PREFERENCES;
import static com.mirorex.matejko.ModuleStart.initPackageResources;
import static com.mirorex.matejko.ModuleStart.loadModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The module's jobs, through LoadXposed as the Xposed framework calls it. */
@RunWith(RobolectricTestRunner.class)
public class LoadXposedTest {

    private static final String SYSTEMUI = "com.android.systemui";
    private static final String SMS = "com.android.mms";

    /**
     * This holds the static map itself, so clearing this reference clears what the module fills.
     */
    private final Map<String, Object> systemWide = XResources.getSystemWideReplacements();

    @Before
    public void clearReplacements() {
        systemWide.clear();
    }

    /** Writes the app's preferences file where the module reads it: switches on, then ints. */
    private static void preferences(String[] switchesOn, Object... ints) throws Exception {
        // Only boolean and int entries are written. The ints come as key, value pairs, so an odd
        // count fails at ints[i + 1].
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        for (String key : switchesOn)
            xml.append("<boolean name=\"").append(key).append("\" value=\"true\" />\n");
        for (int i = 0; i < ints.length; i += 2)
            xml.append("<int name=\"").append(ints[i]).append("\" value=\"").append(ints[i + 1]).append("\" />\n");
        // Files.write does not create the parent directories, so they are made here.
        PREFERENCES.getParentFile().mkdirs();
        Files.write(PREFERENCES.toPath(), xml.append("</map>\n").toString().getBytes("UTF-8"));
    }

    private static GradientDrawable dialogBackground(Map<String, Object> replacements) throws Throwable {
        // The loader is called with null resources and id 0, which is enough here. The
        // InsetDrawable it returns is unwrapped to reach the GradientDrawable whose colour and
        // radius the tests check.
        XResources.DrawableLoader loader = (XResources.DrawableLoader) replacements.get("android:drawable/dialog_background_material");
        Drawable drawable = loader.newDrawable(null, 0);
        return (GradientDrawable) ((InsetDrawable) drawable).getDrawable();
    }

    @Test
    public void zygoteLogsReadsTheMainSwitchesAndSharesThePreferences() throws Throwable {
        preferences(new String[]{"switch_primaries_theming", "switch_notification_theming_sysui", "switch_ios_framework", "switch_ios_statusbar"});
        // The file is made owner-only first, so the check below shows that loading the module
        // makes it readable by others.
        Files.setPosixFilePermissions(PREFERENCES.toPath(), PosixFilePermissions.fromString("rw-------"));
        Object module = loadModule();

        assertEquals("MATEJKO: loaded module, version: 1.0", ShadowLog.getLogsForTag("Xposed").get(0).msg);
        assertTrue(Files.getPosixFilePermissions(PREFERENCES.toPath()).contains(PosixFilePermission.OTHERS_READ));
        // These four switches alone register nothing, because the master switches they sit under
        // (switch_system_theming, switch_systemui_theming, switch_ios_theme) are off.
        assertTrue(systemWide.isEmpty());
        assertTrue(initPackageResources(module, SYSTEMUI).getReplacements().isEmpty());
        assertTrue(initPackageResources(module, SMS).getReplacements().isEmpty());
    }

    @Test
    public void frameworkColoursComeFromThePreferences() throws Throwable {
        preferences(new String[]{"switch_system_theming", "switch_primaries_theming", "switch_dialogs_theming"},
                "framework_primary_dark_color", 0xFF102030, "framework_dialog_bg_color", 0xFF405060, "dialog_corner_radius", 12);
        loadModule();

        // A replacement takes the stored int where one is written and a default otherwise; for
        // example, legacy_primary_light gets 0xFFFAFAFA. material_deep_teal_500 is not replaced
        // with these switches on.
        assertEquals(0xFF102030, systemWide.get("android:color/legacy_primary_dark"));
        assertEquals(0xFF00FFFF, systemWide.get("android:color/primary_dark_material_light_light_status_bar"));
        assertEquals(0xFFFAFAFA, systemWide.get("android:color/legacy_primary_light"));
        assertFalse(systemWide.containsKey("android:color/material_deep_teal_500"));
        GradientDrawable background = dialogBackground(systemWide);
        // The stored colour and the int 12 become the drawable's fill and its corner radius in
        // pixels.
        assertEquals(0xFF405060, background.getColor().getDefaultColor());
        assertEquals(12f, background.getCornerRadius(), 0f);
    }

    @Test
    public void systemUiColoursComeFromThePreferences() throws Throwable {
        preferences(new String[]{"switch_systemui_theming", "switch_qs_text_theming_sysui", "switch_primaries_theming_sysui"}, "sysui_qs_color", 0xFF708090);
        Map<String, Object> systemUi = initPackageResources(loadModule(), SYSTEMUI).getReplacements();

        // SystemUI entries go only to that package's map. The notification background is left
        // alone because switch_notification_theming_sysui is off, and nothing is registered
        // system-wide.
        assertEquals(0xFF708090, systemUi.get("com.android.systemui:color/qs_text"));
        assertEquals(0xFF212121, systemUi.get("com.android.systemui:color/system_primary_color"));
        assertFalse(systemUi.containsKey("com.android.systemui:color/notification_material_background_color"));
        assertTrue(systemWide.isEmpty());
    }

    @Test
    public void iosThemeTakesPriorityAndReachesTheSmsApp() throws Throwable {
        preferences(new String[]{"switch_ios_theme", "switch_ios_framework", "switch_ios_dialog", "switch_ios_statusbar", "switch_ios_sms",
                "switch_system_theming", "switch_primaries_theming", "switch_systemui_theming", "switch_notification_theming_sysui"});
        Object module = loadModule();
        Map<String, Object> systemUi = initPackageResources(module, SYSTEMUI).getReplacements();
        Map<String, Object> sms = initPackageResources(module, SMS).getReplacements();

        // With the iOS theme on, the framework primaries are not replaced even though their
        // switches are on, and the dialog background forwards to the module's own drawable instead
        // of a built one.
        assertFalse(systemWide.containsKey("android:color/legacy_primary_dark"));
        XResForwarder dialog = (XResForwarder) systemWide.get("android:drawable/dialog_background_material");
        assertEquals("com.mirorex.matejko:drawable/dialog_background_material", dialog.getResources().getResourceName(dialog.getId()));
        assertEquals(0xFFD8DBE2, systemUi.get("com.android.systemui:color/notification_material_background_color"));
        // A forwarded id is the module's R id, so it is compared with R.dimen.dim_100.
        assertEquals(R.dimen.dim_100, ((XResForwarder) systemUi.get("com.android.systemui:dimen/qs_tile_height")).getId());
        assertEquals(0xFF37ADA2, sms.get("com.android.mms:color/mms_theme_color"));
        // The SMS map gets its theme colour but no SystemUI entries, since each XResources accepts
        // only names of its own package.
        assertFalse(sms.containsKey("com.android.systemui:color/system_primary_color"));
    }

    @Test
    public void moduleReadsWhatTheFrameworkScreenWrites() throws Throwable {
        ActivityController<SettingsTheming> screen = AppTest.open(1);
        PreferenceFragment fragment = AppTest.fragment(screen);
        AppTest.click(fragment, "switch_system_theming");
        AppTest.click(fragment, "switch_dialogs_theming");
        screen.pause();
        AppTest.preferences().edit().commit();
        PREFERENCES.getParentFile().mkdirs();
        // The file the app wrote is copied to the module's path, so the module reads the app's own
        // output.
        Files.copy(AppTest.preferencesFile().toPath(), PREFERENCES.toPath(), StandardCopyOption.REPLACE_EXISTING);
        loadModule();

        GradientDrawable background = dialogBackground(systemWide);
        // Only the two switches were set on the screen, and the module still ends up with fill
        // 0xFFFAFAFA and radius 4, the values the Framework screen shows by default. The primaries
        // stay unreplaced because switch_primaries_theming was never turned on.
        assertEquals(0xFFFAFAFA, background.getColor().getDefaultColor());
        assertEquals(4f, background.getCornerRadius(), 0f);
        assertFalse(systemWide.containsKey("android:color/legacy_primary_dark"));
    }
}
