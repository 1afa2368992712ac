/*
 * Robolectric tests for the bubble setup screen, which use Grants to switch the overlay and
 * accessibility grants. Without the grants, Start Bubble only shows a toast, and the two switches
 * open the matching Settings pages. Each page's result hides only its own row. With both grants,
 * Start Bubble adds a BubbleLayout window whose tap starts ChatService with a style string. A
 * style picked in the popup is saved in the BubbleChat preferences and shown when the screen is
 * opened again. startBubble is also used by ChatServiceTest to obtain a real bubble-tap intent.
 */
package com.privavex.chatstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import com.txusballesteros.bubbles.BubbleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BubbleActivityTest {
    /**
     * Expected text of the popup's first row, and of a reopened screen after that row was picked.
     * It is written as escapes so that the comparison is exact.
     */
    private static final String BOLD_PREVIEW = "\ud835\udc0f\ud835\udc2b\ud835\udc1e\ud835\udc2f\ud835\udc22\ud835\udc1e\ud835\udc30 "
            + "\ud835\udc13\ud835\udc1e\ud835\udc31\ud835\udc2d";

    /** Starts the bubble from a screen with both grants and returns the bubble window. */
    static BubbleLayout startBubble() {
        // Both grants must be on before the activity is created, or Start Bubble only shows the
        // permissions toast.
        Grants.set(true, true);
        BubbleActivity activity = Robolectric.setupActivity(BubbleActivity.class);
        activity.findViewById(R.id.btn_startBubble).performClick();
        // testInput turns visible only once the bubble starts, which confirms the start path ran.
        assertEquals(View.VISIBLE, activity.testInput.getVisibility());
        // The bubble is added through WindowManager, so it is found among the views added to the
        // shadow window manager and not in the activity's view tree.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        for (View window : windows.getViews()) {
            if (window instanceof BubbleLayout) {
                return (BubbleLayout) window;
            }
        }
        throw new AssertionError("no bubble window");
    }

    @Test
    public void missingGrantsShowTheirRowsUntilSettingsGrantThem() {
        Grants.set(false, false);
        BubbleActivity activity = Robolectric.setupActivity(BubbleActivity.class);
        activity.findViewById(R.id.btn_startBubble).performClick();
        // Without grants the click only shows a toast. Both rows stay visible, both switches stay
        // off and testInput stays hidden.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have to setup all permissions"));
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.accessLayout.getVisibility());
        assertFalse(activity.overlaySwitch.isChecked() || activity.accessSwitch.isChecked());
        assertEquals(View.GONE, activity.testInput.getVisibility());

        activity.overlaySwitch.performClick();
        Intent overlaySettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        // The overlay page is opened for this app's own package.
        assertEquals("package:com.privavex.chatstyle", overlaySettings.getDataString());
        activity.accessSwitch.performClick();
        Intent accessSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessSettings.getAction());

        // Grants are switched on before the results are delivered, the same order in which
        // Settings would apply them.
        Grants.set(true, true);
        shadowOf(activity).receiveResult(accessSettings, Activity.RESULT_OK, null);
        // The accessibility result hides only its own row, and the overlay row waits for its own
        // result.
        assertEquals(View.GONE, activity.accessLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        shadowOf(activity).receiveResult(overlaySettings, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        assertTrue(activity.overlaySwitch.isChecked() && activity.accessSwitch.isChecked());
        assertEquals("Good! Now click 'Start Bubble' to start.", activity.helpText.getText().toString());
    }

    @Test
    public void startBubbleAddsBubbleWindowWhoseTapStartsChatService() {
        // Tapping the bubble window starts a service, not an activity.
        startBubble().performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("BUBBLE_ACTION", intent.getAction());
        // A style string of length 52 is sent even though this test picks no style.
        assertEquals(52, intent.getStringExtra("style_string").length());
    }

    @Test
    public void pickedStyleIsSavedAndShownAgain() {
        BubbleActivity activity = Robolectric.setupActivity(BubbleActivity.class);
        activity.findViewById(R.id.btn_changeStyles).performClick();
        // The popup is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) popup.findViewById(R.id.rv_styles);
        String[] styles21 = activity.getResources().getStringArray(R.array.text_styles_21);
        // The popup lists the text_styles_21 entries and the text_styles entries, so the row count
        // is the sum of both arrays.
        assertEquals(styles21.length + activity.getResources().getStringArray(R.array.text_styles).length, list.getAdapter().getItemCount());
        assertEquals(BOLD_PREVIEW, ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        // Picking a row dismisses the popup and saves that row's raw style string under
        // style_string in BubbleChat.
        assertFalse(popup.isShowing());
        assertEquals(styles21[0], activity.getSharedPreferences("BubbleChat", 0).getString("style_string", null));

        BubbleActivity reopened = Robolectric.setupActivity(BubbleActivity.class);
        // A new screen reads the saved string and renders its preview the same way the popup row
        // did.
        assertEquals(BOLD_PREVIEW, reopened.contentText.getText().toString());
        reopened.findViewById(R.id.btn_changeStyles).performClick();
        // The close image dismisses the popup without picking a style.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backImageClosesAndTutorialLinkOpensVideo() {
        BubbleActivity activity = Robolectric.setupActivity(BubbleActivity.class);
        // The watch text opens the tutorial video URI.
        activity.findViewById(R.id.txt_watch).performClick();
        assertEquals("https://youtu.be/VTRvHBqnrBM", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
