/*
 * Row model for OptionListAdapter: every field is set once in the constructor and only read
 * through getters. The position picks the click action and becomes the "selected_option" extra.
 * The class is the activity to start, the ad unit selects the interstitial, and viewType 1 or 2
 * chooses the option or ad row layout.
 */
package com.mirorex.matejko.ui.adapters;

import android.graphics.drawable.Drawable;

public class OptionsList {

    private String mTitle;
    private String mSubTitle;
    private Class mClassName;
    private Drawable mIcon;
    private int mPosition;

    private String adsUnit;

    public Drawable getDrawable() {
        return mIcon;
    }

    public Class getClassName() {
        return mClassName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getAdsUnit() {
        return adsUnit;
    }

    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public OptionsList(String title, String subTitle, Class mClass, int pos, Drawable icon, String adsUnit, int viewType) {
        super();
        mTitle = title;
        mSubTitle = subTitle;
        mClassName = mClass;
        mPosition = pos;
        mIcon = icon;

        this.adsUnit = adsUnit;
        this.viewType = viewType;
    }
}
