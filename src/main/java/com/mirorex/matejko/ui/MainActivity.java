/*
 * Builds the start screen. It checks whether the Xposed installer and the unlocker are present and
 * shows matching status text. It loads a banner ad only when the unlocker check fails. It then
 * fills a RecyclerView through OptionListAdapter with a fixed list of entries, each naming
 * SettingsTheming as its target.
 */
package com.mirorex.matejko.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirorex.matejko.R;
import com.mirorex.matejko.helpers.PackageHelper;
import com.mirorex.matejko.helpers.Utils;
import com.mirorex.matejko.ui.adapters.OptionListAdapter;
import com.mirorex.matejko.ui.adapters.OptionsList;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private OptionListAdapter adapter;
    private List<OptionsList> optionsList;
    private TextView compatibilityDescription;
    private TextView version;
    private TextView whichVersion;

    /**
     * Static, so both values belong to the class rather than to one activity instance; each
     * onCreate recomputes them.
     */
    private static Boolean isAppInstalled = false;
    private static Boolean isPro;


    private AdView mAdView;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");

        Utils.setStatusBarTranslucent(true, MainActivity.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mContext = MainActivity.this;
        // The presence of the Xposed installer package serves as the device-support check shown in
        // the description text.
        isAppInstalled = Utils.appInstalledOrNot(mContext, PackageHelper.PG_XPOSED_INSTALLER);
        isPro = Utils.isProInstalled(mContext);

        compatibilityDescription = findViewById(R.id.compatibilityDesctription);
        version = findViewById(R.id.versionName);
        whichVersion = findViewById(R.id.proSmall);


        if (isAppInstalled) {
            compatibilityDescription.setText(getString(R.string.your_device_is_supported));
        } else {
            compatibilityDescription.setText(getString(R.string.device_unsupported));
            compatibilityDescription.setTextColor(Color.RED);
        }
        String proOption = getString(R.string.pro_summ);
        // The pro branch never looks up the ad view, so mAdView stays null and no ad request is
        // made.
        if (isPro) {
            whichVersion.setText(R.string.pro_version_titl);
            proOption = getString(R.string.pro_installed);
        } else {
            mAdView = findViewById(R.id.adView);
            // Builds a request with a fixed test-device id and loads it into the layout's banner.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("112F7D4F733FA3D9526C3917B99E2704").build();
            mAdView.loadAd(adRequest);

        }

        version.setText(PackageHelper.versionName);

        mRecyclerView = findViewById(R.id.mainRecyclerView);
        // Tells the RecyclerView that item changes will not change its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        optionsList = new ArrayList<>();
        // List order is display order. This first entry's summary becomes the installed text when
        // isPro is true.
        optionsList.add(new OptionsList(getString(R.string.pro_title), proOption, SettingsTheming.class, 6, getDrawable(R.drawable.pro), getString(R.string.fullscreen_ad_unit_id), 1));
        optionsList.add(new OptionsList(getString(R.string.framework_title), getString(R.string.framework_summary), SettingsTheming.class, 1, getDrawable(R.drawable.android), getString(R.string.fullscreen_framework_ad_unit_id), 1)); // Framework
        optionsList.add(new OptionsList(getString(R.string.systemui_title), getString(R.string.systemui_summ), SettingsTheming.class, 2, getDrawable(R.drawable.system_ui), getString(R.string.fullscreen_ad_unit_id), 1));
        // Only without pro, an extra entry follows SystemUI. It has placeholder strings and
        // differs from the others in its last argument, 2 instead of 1.
        if (!isPro)
            optionsList.add(new OptionsList("ads", "ads", SettingsTheming.class, 2, getDrawable(R.drawable.system_ui), "ads", 2));
        optionsList.add(new OptionsList(getString(R.string.ios_title), getString(R.string.ios_summary), SettingsTheming.class, 7, getDrawable(R.drawable.apple), getString(R.string.fullscreen_ad_unit_id), 1));
        optionsList.add(new OptionsList(getString(R.string.apps_title), getString(R.string.apps_summary), SettingsTheming.class, 3, getDrawable(R.drawable.ic_personalize), getString(R.string.fullscreen_ad_unit_id), 1));
        optionsList.add(new OptionsList(getString(R.string.options_title), getString(R.string.options_summary), SettingsTheming.class, 5, getDrawable(R.drawable.settings), getString(R.string.fullscreen_ad_unit_id), 1));


        // Attached only after the list is complete.
        adapter = new OptionListAdapter(this, optionsList);
        mRecyclerView.setAdapter(adapter);


    }


}
