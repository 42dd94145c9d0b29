package com.mirorex.matejko.ui;

import android.content.Context;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A colour entry: the user types #AARRGGBB, and it is kept as the ARGB int that the module reads
 * with getInt.
 */
public class ColorPreference extends EditTextPreference {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return String.format("#%08X", getPersistedInt(0));
    }

    /** A text that is no colour is not kept. */
    @Override
    protected boolean persistString(String value) {
        try {
            return persistInt(Color.parseColor(value));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
