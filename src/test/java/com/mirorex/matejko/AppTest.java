/*
 * Drives the app under Robolectric as a user would: it launches MainActivity or SettingsTheming,
 * clicks rows in their lists, and checks views, started intents and the default shared
 * preferences. Fake packages are installed through the shadow package manager before an activity
 * starts, so each test picks whether the Xposed installer or the pro unlocker is present. A
 * settings screen is reached by building SettingsTheming with a selected_option extra and taking
 * its PreferenceFragment from the content container. Other tests check the preferences file on
 * disk: its backup copy, its permissions, and a restore from a serialized map.
 */
package com.mirorex.matejko;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorex.matejko.helpers.PackageHelper;
import com.mirorex.matejko.helpers.Utils;
import com.mirorex.matejko.ui.MainActivity;
import com.mirorex.matejko.ui.SettingsTheming;
import com.mirorex.matejko.ui.adapters.OptionListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's jobs, run from its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Both the main screen's Pro row and the iOS screen's pro_version preference must open this
     * store link for a free user.
     */
    private static final String UNLOCKER_STORE = "market://details?id=com.mirorex.matejkoprounlocker";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * This is the store that the settings screens write and that the assertions read back.
     */
    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * The backup and permission tests compare against this XML file on disk, so a value must be
     * committed before the file is read.
     */
    static File preferencesFile() {
        return new File(app().getApplicationInfo().dataDir, "shared_prefs/com.mirorex.matejko_preferences.xml");
    }

    /**
     * A null installer leaves the installer package unset; unlockerWithoutInstallerIsNotPro relies
     * on this to show that the unlocker package alone does not make a user pro.
     */
    private static void install(String packageName, String installer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        PackageManager pm = app().getPackageManager();
        shadowOf(pm).installPackage(info);
        if (installer != null)
            pm.setInstallerPackageName(packageName, installer);
    }

    /** Only a test makes a user pro: the unlocker installed from a store. */
    private static void installPro() {
        install(PackageHelper.PG_UNLOCKER, "com.android.vending");
    }

    /**
     * Titles are collected in child order after a forced layout. A row with no title view is
     * recorded as "ad", so the banner's place shows up in the list, for example between SystemUI
     * and iOS for a free user.
     */
    private static List<String> rowTitles(MainActivity activity) {
        RecyclerView rows = AppStart.rows(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_title_options_list);
            titles.add(title == null ? "ad" : title.getText().toString());
        }
        return titles;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the row with that title and returns what it started, or null. */
    private static Intent clickRow(MainActivity activity, String title) {
        // indexOf gives the child position because rowTitles lays out the same RecyclerView and
        // reads it in the same order.
        AppStart.rows(activity).getChildAt(rowTitles(activity).indexOf(title)).performClick();
        // Only an activity started since the last poll is returned, so successive clickRow calls
        // on one activity each see their own intent, and null means the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The selected_option extra picks the screen; in these tests 1 is Framework, 2 SystemUI, 4 the
     * backup, 5 Options and 7 iOS. setup takes the activity through creation and resume, so its
     * fragment exists once this returns.
     */
    static ActivityController<SettingsTheming> open(int option) {
        Intent intent = new Intent(app(), SettingsTheming.class).putExtra("selected_option", option);
        return Robolectric.buildActivity(SettingsTheming.class, intent).setup();
    }

    static PreferenceFragment fragment(ActivityController<SettingsTheming> screen) {
        // The cast holds only while SettingsTheming places a PreferenceFragment in the content
        // container.
        return (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the screen's list. */
    static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The click goes through the ListView at the preference's position in the root adapter, so
        // the preference's own click handling and change listeners run, rather than its value
        // being set directly. Identity comparison works because the adapter's items are the
        // Preference objects themselves.
        ListAdapter items = fragment.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i) == preference)
                list.performItemClick(null, i, i);
    }

    @Test
    public void mainScreenForFreeUserWithoutXposed() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        TextView status = activity.findViewById(R.id.compatibilityDesctription);
        // With no Xposed installer package, the status reads unsupported and is shown in red.
        assertEquals("unsupported", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
        int[] statusAt = new int[2];
        status.getLocationInWindow(statusAt);
        // The status must sit at or below the action bar's height, which means it is not drawn
        // under the bar.
        assertTrue(statusAt[1] >= activity.getSupportActionBar().getHeight());
        assertEquals("1.0", text(activity, R.id.versionName));
        // A free user has an empty pro label and an ad row after SystemUI.
        assertEquals("", text(activity, R.id.proSmall));
        assertEquals(Arrays.asList("Pro", "Framework", "SystemUI", "ad", "iOS", "Apps", "Options"), rowTitles(activity));
    }

    @Test
    public void mainScreenForProUserWithXposed() {
        // The Xposed installer counts even with no installer package set, unlike the unlocker.
        install(PackageHelper.PG_XPOSED_INSTALLER, null);
        installPro();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("supported", text(activity, R.id.compatibilityDesctription));
        assertEquals(activity.getString(R.string.pro_version_titl), text(activity, R.id.proSmall));
        // A pro user gets the same rows without the ad.
        assertEquals(Arrays.asList("Pro", "Framework", "SystemUI", "iOS", "Apps", "Options"), rowTitles(activity));
    }

    @Test
    public void unlockerWithoutInstallerIsNotPro() {
        install(PackageHelper.PG_UNLOCKER, null);
        assertFalse(Utils.isProInstalled(app()));
    }

    @Test
    public void optionRowsOpenTheirScreensForFreeUsers() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String[] titles = {"Framework", "SystemUI", "iOS", "Options"};
        // Each option is paired by index with the title in the array above; for example, the iOS
        // row must start option 7.
        int[] options = {1, 2, 7, 5};
        for (int i = 0; i < titles.length; i++) {
            Intent started = clickRow(activity, titles[i]);
            assertEquals(SettingsTheming.class.getName(), started.getComponent().getClassName());
            assertEquals(options[i], started.getIntExtra("selected_option", 0));
        }

        // Rows bound again, as when scrolling, keep the interstitial that the last click requested.
        Field interstitial = OptionListAdapter.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        RecyclerView.Adapter adapter = AppStart.rows(activity).getAdapter();
        // The field is private, so it is read by reflection. assertSame compares references, so an
        // equal but newly created ad object would fail.
        Object requested = interstitial.get(adapter);
        // notifyDataSetChanged followed by a fresh layout rebinds every row before the field is
        // read again.
        adapter.notifyDataSetChanged();
        AppStart.rows(activity);
        assertSame(requested, interstitial.get(adapter));
    }

    @Test
    public void optionRowOpensItsScreenForProUsers() {
        installPro();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // For a pro user the iOS row also goes straight to option 7, with no ad step in between.
        assertEquals(7, clickRow(activity, "iOS").getIntExtra("selected_option", 0));
    }

    @Test
    public void storeRowsOpenStorePages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(UNLOCKER_STORE, clickRow(activity, "Pro").getDataString());
        // The Apps row opens a different app's market page than the Pro row does.
        assertEquals("market://details?id=com.mirorex.personalize", clickRow(activity, "Apps").getDataString());
    }

    @Test
    public void storeRowOpensWebPageWhereNoStoreApp() {
        // With activity checking on, only intents that a registered activity resolves can be
        // started. A browser that handles https VIEW is registered and nothing handles market:, so
        // the Apps row must fall back to the https page.
        shadowOf(app()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, https);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("https://play.google.com/store/apps/details?id=com.mirorex.personalize",
                clickRow(activity, "Apps").getDataString());
    }

    @Test
    public void proRowDoesNothingForProUsers() {
        installPro();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A pro user's Pro row starts nothing, so null is expected.
        assertNull(clickRow(activity, "Pro"));
    }

    @Test
    public void frameworkScreenDialogSwitchTogglesCornerRadius() {
        ActivityController<SettingsTheming> screen = open(1);
        PreferenceFragment fragment = fragment(screen);
        Preference cornerRadius = fragment.findPreference("dialog_corner_radius");

        assertEquals("Framework theming", screen.get().getSupportActionBar().getTitle());
        // The default radius of 4 is already stored before any click.
        assertEquals(4, preferences().getInt("dialog_corner_radius", 0));
        // The first two clicks take the switch from its default off to on and back to off. The
        // corner radius preference follows it, disabled while off and enabled again after the
        // third click.
        click(fragment, "switch_dialogs_theming");
        click(fragment, "switch_dialogs_theming");
        assertFalse(cornerRadius.isEnabled());
        assertFalse(preferences().getBoolean("switch_dialogs_theming", true));
        click(fragment, "switch_dialogs_theming");
        assertTrue(cornerRadius.isEnabled());
        assertTrue(preferences().getBoolean("switch_dialogs_theming", false));

        EditTextPreference dialogColour = (EditTextPreference) fragment.findPreference("framework_dialog_bg_color");
        assertEquals(0xFFFAFAFA, preferences().getInt("framework_dialog_bg_color", 0));
        // The stored value is an int, not the typed text: a #AARRGGBB string is kept as its ARGB
        // int. A text that Color.parseColor rejects, such as blue-ish, is not persisted, so
        // 0xFF102030 stays.
        dialogColour.setText("#FF102030");
        assertEquals(0xFF102030, preferences().getInt("framework_dialog_bg_color", 0));
        dialogColour.setText("blue-ish");
        assertEquals(0xFF102030, preferences().getInt("framework_dialog_bg_color", 0));
    }

    @Test
    public void systemUiScreenSavesItsSwitch() throws Exception {
        ActivityController<SettingsTheming> screen = open(2);
        click(fragment(screen), "switch_systemui_theming");

        assertEquals("SystemUI theming", screen.get().getSupportActionBar().getTitle());
        assertTrue(preferences().getBoolean("switch_systemui_theming", false));

        // The process dies in the background: the static option is lost, the saved fragment comes back.
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved);
        Field option = SettingsTheming.class.getDeclaredField("option");
        option.setAccessible(true);
        // Zeroing the private static option by reflection mimics its loss. A null target is
        // accepted only because the field is static.
        option.setInt(null, 0);
        // The rebuild uses the same intent and the saved bundle, and the switch must come back
        // checked in the restored fragment.
        ActivityController<SettingsTheming> restored = Robolectric.buildActivity(SettingsTheming.class, screen.getIntent()).setup(saved);
        assertTrue(((SwitchPreference) fragment(restored).findPreference("switch_systemui_theming")).isChecked());
    }

    @Test
    public void iosScreenIsLockedForFreeUsers() {
        // The switch is stored as on beforehand, so the test proves that the screen turns it off
        // for a free user, both in the view and in the saved preferences.
        preferences().edit().putBoolean("switch_ios_theme", true).commit();
        ActivityController<SettingsTheming> screen = open(7);
        PreferenceFragment fragment = fragment(screen);

        SwitchPreference iosSwitch = (SwitchPreference) fragment.findPreference("switch_ios_theme");
        assertFalse(iosSwitch.isEnabled());
        assertFalse(iosSwitch.isChecked());
        assertFalse(preferences().getBoolean("switch_ios_theme", true));
        // For a free user, tapping pro_version opens the unlocker's store page.
        click(fragment, "pro_version");
        assertEquals(UNLOCKER_STORE, shadowOf(screen.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void iosScreenIsOpenForProUsers() {
        installPro();
        PreferenceFragment fragment = fragment(open(7));
        assertTrue(fragment.findPreference("switch_ios_theme").isEnabled());
        // A pro user sees the switch enabled and this exact summary text.
        assertEquals("YOU ARE A PREMIUM USER", fragment.findPreference("pro_version").getSummary());
    }

    @Test
    public void appSettingsOpenTheBackup() {
        ActivityController<SettingsTheming> screen = open(5);
        // The Options screen's backup preference reopens SettingsTheming with option 4.
        click(fragment(screen), "backup");

        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SettingsTheming.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("selected_option", 0));
    }

    @Test
    public void backupCopiesThePreferencesFile() throws Exception {
        preferences().edit().putBoolean("switch_system_theming", true).commit();
        // The expected path is the public external directory named after the root directory's
        // absolute path, plus Matejko/backup_matejko.xml. It is deleted first so that the bytes
        // read come from this run.
        File backup = new File(Environment.getExternalStoragePublicDirectory(
                Environment.getRootDirectory().getAbsolutePath()), "Matejko/backup_matejko.xml");
        backup.delete();
        // Opening option 4 is enough to write the backup; no click is needed.
        open(4);

        byte[] copied = Files.readAllBytes(backup.toPath());
        assertTrue(new String(copied, "UTF-8").contains("switch_system_theming"));
        // The copy must match the preferences file byte for byte, not just contain the key.
        assertArrayEquals(Files.readAllBytes(preferencesFile().toPath()), copied);
    }

    @Test
    public void leavingAScreenMakesThePreferencesReadableByAll() throws Exception {
        ActivityController<SettingsTheming> screen = open(2);
        preferences().edit().putBoolean("switch_systemui_theming", true).commit();
        Path file = preferencesFile().toPath();
        // The commit creates the file, and its permissions are then cut to owner-only, so the
        // pause must widen them.
        Files.setPosixFilePermissions(file, EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE));

        screen.pause();
        assertTrue(Files.getPosixFilePermissions(file).contains(PosixFilePermission.OTHERS_READ));
    }

    @Test
    public void restoreReplacesPreferencesAndRefusesOtherClasses() throws Exception {
        preferences().edit().putBoolean("switch_ios_theme", true).commit();
        File saved = File.createTempFile("restore", ".ser");
        HashMap<String, Object> map = new HashMap<>();
        map.put("switch_system_theming", true);
        map.put("dialog_corner_radius", 12);
        serialize(map, saved);

        assertTrue(Utils.loadSharedPreferencesFromFile(preferences(), saved.getPath()));
        // A restore replaces the preferences rather than merging them: switch_ios_theme is absent
        // from the map, so it is gone afterwards.
        assertFalse(preferences().contains("switch_ios_theme"));
        assertEquals(12, preferences().getInt("dialog_corner_radius", 0));

        map.put("dialog_corner_radius", 30);
        // A Date is a class the loader refuses. It returns false and leaves the earlier values in
        // place, so dialog_corner_radius stays 12 rather than 30.
        map.put("saved_on", new Date());
        serialize(map, saved);
        assertFalse(Utils.loadSharedPreferencesFromFile(preferences(), saved.getPath()));
        assertEquals(12, preferences().getInt("dialog_corner_radius", 0));
    }

    /**
     * Java serialization is the format loadSharedPreferencesFromFile reads. try-with-resources
     * closes the file before the loader opens it.
     */
    private static void serialize(Object object, File file) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
    }
}
