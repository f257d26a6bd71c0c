/*
 * Launcher activity whose only work is to put the search fragment into the content view.
 */
package com.garvanex.mobitrader;

import android.app.Activity;
import android.os.Bundle;

/** The launcher: shows the search screen. */
public class ActivitySplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the saved state, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Search_Mobiles())
                    .commit();
        }
    }
}
