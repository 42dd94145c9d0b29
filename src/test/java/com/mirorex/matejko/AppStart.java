package com.mirorex.matejko;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mirorex.matejko.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches MainActivity as Android does and prints what its screen shows. Run it
 * with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The option list, laid out so that all its rows exist. */
    static RecyclerView rows(MainActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.mainRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 10000);
        return rows;
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("Xposed: " + ((TextView) activity.findViewById(R.id.compatibilityDesctription)).getText());
        System.out.println("Version: " + ((TextView) activity.findViewById(R.id.versionName)).getText());
        System.out.println("Pro title: " + ((TextView) activity.findViewById(R.id.proSmall)).getText());
        RecyclerView rows = rows(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_title_options_list);
            TextView subtitle = row.findViewById(R.id.tv_subtitle_options_list);
            System.out.println(title == null ? "[ad banner]" : "- " + title.getText() + ": " + subtitle.getText());
        }
    }
}
