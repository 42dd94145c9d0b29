// Stand-in for Firebase Analytics, an analytics service (its served builds clash with the support
// library and the ads SDK): it records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
