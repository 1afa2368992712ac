/*
 * Checks under Robolectric that the manifest's launcher is Start_Activity, that tapping its start
 * button starts MainActivity, and that Back on it starts AdViewExit.
 */
package com.privavex.chatstyle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherStartsTabsAndBackOpensExitScreen() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Start_Activity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());

        Start_Activity start = Robolectric.setupActivity(Start_Activity.class);
        start.findViewById(R.id.btn_start).performClick();
        // getNextStartedActivity takes the recorded intent off the list, so the check after Back
        // sees only the intent that Back started.
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.onBackPressed();
        assertEquals(AdViewExit.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
