/*
 * Hosts one preference screen chosen by an integer extra. onCreate stores the extra in a static
 * field, picks the action-bar title and adds PrefsFragment. The fragment reads the same static
 * field in its own onCreate to load one preference XML and wire its listeners. The fragment also
 * shows a layout whose banner ad loads only without the unlocker. On pause it makes the default
 * preferences file readable by every user.
 */
package com.mirorex.matejko.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mirorex.matejko.R;
import com.mirorex.matejko.helpers.PackageHelper;
import com.mirorex.matejko.helpers.Utils;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

import java.io.File;
import java.io.IOException;

public class SettingsTheming extends AppCompatActivity {

    /**
     * Static and shared with PrefsFragment, which takes no arguments of its own, so it must be set
     * before the fragment's onCreate runs.
     */
    private static int option;

    private static String mTitle;

    private static SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras must be present; a launch without them throws here. Set before super.onCreate,
        // which already creates a fragment restored after the process was killed.
        option = getIntent().getExtras().getInt("selected_option");
        super.onCreate(savedInstanceState);

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Title by option: 1, 2 and 7 get fixed titles, and every other value, 4 and 5 included,
        // falls back to the app name.
        switch (option) {
            case 1:
                mTitle = "Framework theming";
                break;
            case 2:
                mTitle = "SystemUI theming";
                break;
            case 7:
                mTitle = "IOS Theme";
                break;
            default:
                mTitle = getString(R.string.app_name);
                break;
        }

        setupActionBar();
        // Runs only on a first start; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack two.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new PrefsFragment())
                    .commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home button finishes the activity rather than navigating up, so the user returns
            // to whatever started it.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Reads mTitle, so it must run after the switch in onCreate.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mTitle);
        }
    }

    /**
     * Static nested class so the framework can recreate it without an outer instance. Every field
     * except ctx is static and so shared by all instances.
     */
    public static class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        private static SwitchPreference switchFramework;
        Context ctx;
        private static SwitchPreference mainSwitch;

        private static AdView mAdView;
        private static AdRequest adRequest;

        private static PreferenceCategory main;
        private static PreferenceCategory smsApp;
        private static PreferenceCategory framework;
        private static PreferenceCategory systemUi;
        private static Preference proVersion;

        /**
         * Replaces the default preference view with a layout holding the ad view. The ad loads
         * only when isProInstalled is false, checked anew each time the view is created.
         */
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout containing the ad view.
            View theLayout = inflater.inflate(R.layout.ad_layout_base, container, false);
            mAdView = theLayout.findViewById(R.id.adView);

            if (!Utils.isProInstalled(theLayout.getContext())) {
                adRequest = new AdRequest.Builder().addTestDevice("112F7D4F733FA3D9526C3917B99E2704").build();
                mAdView.loadAd(adRequest);
            }
            return theLayout;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ctx = getActivity();
            // Set before any preference XML is added, so the preferences loaded by the cases below
            // use this mode.
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_WORLD_READABLE);
            // Numbers without a case, such as 3 or 6, add no preferences and leave the screen
            // empty.
            switch (option) {
                case 1:
                    frameworkSettings();
                    break;
                case 2:
                    addPreferencesFromResource(R.xml.pref_systemui);
                    break;
                case 5:
                    appSettings();
                    break;
                case 4:
                    backuper();
                    break;
                case 7:
                    addPreferencesFromResource(R.xml.pref_ios);
                    // updateUI relies on main, mainSwitch and proVersion, which only this case assigns.
                    mainSwitch = (SwitchPreference) findPreference("switch_ios_theme");
                    main = (PreferenceCategory) findPreference("main_title");
                    proVersion = findPreference("pro_version");
                    // The unlocker is checked each time the screen is created, not cached.
                    updateUI(Utils.isProInstalled(ctx));
                    break;
            }
        }

        /**
         * Copies the default preferences XML from the app's data directory to backup_matejko.xml
         * in a folder on external storage. createNewFile runs first so the target exists, and
         * copyFile only prints its own errors.
         */
        private void backuper() {
            File prefsFile = new File(ctx.getApplicationInfo().dataDir, "shared_prefs/" + PackageHelper.PG_MATEJKO + "_preferences.xml");
            Log.i("ddddddddddddd", prefsFile.getPath());
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.getRootDirectory().getAbsolutePath()) + "/Matejko/");
            folder.mkdirs();
            File file = new File(folder, "backup_matejko.xml");

            try {
                file.createNewFile();
                Utils.copyFile(prefsFile.getPath(), file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Without pro, this disables the main category and turns the switch off, which also stores
         * false through the preference. The pro entry is then made to open the unlocker's store
         * page. With pro, the category is enabled and only the summary changes, and the switch
         * keeps its stored value.
         */
        private void updateUI(Boolean isPro) {
            if (!isPro) {
                Utils.setEnabled(main, false);
                mainSwitch.setChecked(false);

                proVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        final String appPackageName = PackageHelper.PG_UNLOCKER;
                        try {
                            // Tries the store app's market URI first; if no activity handles it,
                            // falls back to the web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        // Returning false lets the default click handling run as well.
                        return false;
                    }
                });
            } else {
                Utils.setEnabled(main, true);
                proVersion.setSummary("YOU ARE A PREMIUM USER");
            }
        }

        //preferences code
        private void frameworkSettings() {
            addPreferencesFromResource(R.xml.pref_framework);
            final SwitchPreference dialogSwitch = (SwitchPreference) findPreference("switch_dialogs_theming");
            final SeekBarPreference cornerRadius = (SeekBarPreference) findPreference("dialog_corner_radius");

            // Enables the radius slider only while dialog theming is on, and returning true lets
            // the new value be saved. The slider's state changes only on toggles; it is not set
            // from the stored value when the screen opens.
            dialogSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        cornerRadius.setEnabled(true);
                    } else {
                        cornerRadius.setEnabled(false);
                    }
                    return true;
                }
            });
        }


        //preferences code
        private void appSettings() {
            addPreferencesFromResource(R.xml.pref_app_settings);
        }

        /**
         * After each pause, sets the preferences file readable by all users instead of only the
         * owner. Nothing happens if the file has not been written yet.
         */
        @Override
        public void onPause() {
            super.onPause();
            File prefs = new File(getActivity().getApplicationInfo().dataDir, "shared_prefs");
            File prefsFile = new File(prefs, PackageHelper.PG_MATEJKO + "_preferences.xml");
            System.out.println(prefs.toString());
            if (prefsFile.exists()) {
                prefsFile.setReadable(true, false);
                if (prefsFile.canRead()) {
                    System.out.println("preferences ok");
                } else {
                    System.out.println("preference error :/");
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

        }
    }
}
