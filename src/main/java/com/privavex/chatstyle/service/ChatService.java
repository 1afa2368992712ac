/*
 * Accessibility service that remembers the last editable node reported by any event. When it is
 * started with the BUBBLE_ACTION intent, it replaces that node's text with
 * BubbleActivity.renderText of the same text under the intent's style_string. The events and the
 * start commands share only editNode. A restyle therefore needs either an earlier editable event
 * or, failing that, an input-focused node in the active window.
 */
package com.privavex.chatstyle.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privavex.chatstyle.BubbleActivity;

/**
 * Keeps the editable field the user last typed in, and on the bubble's BUBBLE_ACTION replaces its
 * text with the same text rendered in the chosen style.
 */
public class ChatService extends AccessibilityService {
    private AccessibilityNodeInfo editNode;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo source = event.getSource();
        // Events from views that are not editable leave the kept node in place, so touching other
        // views does not lose the field.
        if (source != null && source.isEditable()) {
            editNode = source;
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "BUBBLE_ACTION".equals(intent.getAction())) {
            restyle(intent.getStringExtra("style_string"));
        }
        // Not sticky: if the process is killed, the system does not recreate the service just to
        // redo a bubble tap.
        return START_NOT_STICKY;
    }

    private void restyle(String styleString) {
        AccessibilityNodeInfo node = editNode;
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // The focused-input lookup runs only when no editable event has been seen yet.
        if (node == null && root != null) {
            node = root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        }
        // A missing node, or one with null or empty text, is left untouched; ChatServiceTest
        // checks the empty case.
        if (node == null || node.getText() == null || node.getText().length() == 0) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
                BubbleActivity.renderText(node.getText().toString(), styleString));
        // ACTION_SET_TEXT replaces the whole text with the rendered string, and the boolean result
        // of performAction is ignored.
        node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
    }
}
