/*
 * Robolectric tests for ChatService. typeInField builds a real EditText and wires its
 * accessibility node so that performed actions reach the view. It then feeds the service a
 * text-changed event with that node as source, as the system would report a field in another app.
 * bubbleTap reuses BubbleActivityTest.startBubble to get the exact intent a bubble tap starts. The
 * tests cover a restyle, no change when there is no field or the field is empty, and the service
 * info the bubble screen matches against.
 */
package com.privavex.chatstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.privavex.chatstyle.service.ChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    /**
     * One live service per test, so the node it keeps persists across calls within that test.
     */
    private final ChatService service = Robolectric.setupService(ChatService.class);

    /** A field in another app that the user types in, reported to the service as the system does. */
    private EditText typeInField(String text) {
        EditText field = new EditText(Robolectric.setupActivity(Activity.class));
        field.setText(text);
        AccessibilityNodeInfo node = field.createAccessibilityNodeInfo();
        // Forwards performAction to the view, so text set by the service lands in the field the
        // test reads.
        shadowOf(node).setOnPerformActionListener((action, arguments) -> field.performAccessibilityAction(action, arguments));
        // The event's source is set to the node, which is what event.getSource returns inside the
        // service.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node);
        service.onAccessibilityEvent(event);
        return field;
    }

    private Intent bubbleTap() {
        // startBubble turns both grants on before it starts the bubble.
        BubbleActivityTest.startBubble().performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void bubbleTapRestylesTheTypedField() {
        EditText field = typeInField("Hi Bob 7");
        service.onStartCommand(bubbleTap(), 0, 1);
        // The letters are restyled, while the space and the digit come out unchanged.
        assertEquals("\u24bd\u24d8 \u24b7\u24de\u24d1 7", field.getText().toString());
    }

    @Test
    public void withNoFieldOrAnEmptyOneNothingChanges() {
        Intent tap = bubbleTap();
        // The first call comes before any field has been seen, and it must not throw.
        service.onStartCommand(tap, 0, 1);
        EditText field = typeInField("");
        // The empty field is reported to the service but left as it is.
        service.onStartCommand(tap, 0, 2);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void bubbleScreenFindsTheEnabledServiceAsDeclared() {
        // Built from the manifest declaration and the service's config, the same way the system
        // builds it.
        AccessibilityServiceInfo info = Grants.chatServiceInfo();
        assertEquals(ChatService.class.getName(), info.getResolveInfo().serviceInfo.name);
        assertTrue((info.feedbackType & AccessibilityServiceInfo.FEEDBACK_SPOKEN) != 0);
        // The config must ask for spoken feedback and for window-content retrieval; without the
        // latter, getSource and getRootInActiveWindow return no nodes.
        assertTrue((info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_RETRIEVE_WINDOW_CONTENT) != 0);
        // Only accessibility is granted, and the bubble screen must still find the service in the
        // enabled list.
        Grants.set(false, true);
        assertTrue(Robolectric.setupActivity(BubbleActivity.class).isAccessibilityEnabled());
    }
}
