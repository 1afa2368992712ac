/*
 * Text styles tab. loadItems replaces the array entries with the styles from
 * BubbleActivity.readStyles and shows edt_text. Every edit re-renders all the styles from the
 * typed text and refreshes the list. plainText ignores its argument and reads the field, so render
 * and the inherited tap handler always see the same text. For the same reason, input must be
 * assigned before the first render.
 */
package com.privavex.chatstyle.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.privavex.chatstyle.BubbleActivity;
import com.privavex.chatstyle.R;
import com.privavex.chatstyle.TextStyle;

import java.util.ArrayList;

/**
 * The text styles tab: a row per style showing the typed text in that style.
 */
public class TextFragment extends ItemsFragment {
    private EditText input;

    public TextFragment() {
        super(R.array.text_styles, 0);
    }

    @Override
    ArrayList<TextStyle> loadItems(View view) {
        // Replacing items keeps the base click listener indexing the same styles the rows show.
        items = BubbleActivity.readStyles(getContext());
        input = (EditText) view.findViewById(R.id.edt_text);
        input.setVisibility(View.VISIBLE);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                render();
                adapter.notifyDataSetChanged();
            }
        });
        // Renders once before the adapter gets the list, so the rows show the preview text from
        // the start.
        render();
        return items;
    }

    /**
     * Rewrites each style's content in place. The adapter holds the same objects, so a notify is
     * all it takes to show the change.
     */
    private void render() {
        for (TextStyle style : items) {
            style.content = BubbleActivity.renderText(plainText(style), style.styleString);
        }
    }

    /**
     * The typed text, or "Preview Text" while the field is empty.
     */
    @Override
    String plainText(TextStyle item) {
        // Checked on every call, so both the tap handler and render get the field's current text.
        return input.length() == 0 ? "Preview Text" : input.getText().toString();
    }
}
