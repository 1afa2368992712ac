/*
 * Detail screen for one item. It shows the style_content extra, and Copy puts whatever txt_content
 * shows at that moment on the clipboard. When a style_string extra is present, it reveals
 * edt_content prefilled with the normalStyle text and re-renders every edit through
 * BubbleActivity.renderText with that style string, so the shown and copied text follows the
 * typing. Items without a style string keep the edit field hidden and offer only Copy.
 */
package com.privavex.chatstyle;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows one item from the tabs with a Copy button. A text style also gets an edit field whose
 * text is rendered through that style.
 */
public class TextContentActivity extends AppCompatActivity {
    /**
     * Kept as a field so the watcher and the Copy listener both act on the current text, not on
     * the text set in onCreate.
     */
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_content);
        contentText = (TextView) findViewById(R.id.txt_content);
        contentText.setText(getIntent().getStringExtra("style_content"));
        final String styleString = getIntent().getStringExtra("style_string");
        // Null means the item is not a text style. The edit field then keeps its layout
        // visibility, which MainActivityTest shows is GONE.
        if (styleString != null) {
            EditText plainInput = (EditText) findViewById(R.id.edt_content);
            plainInput.setVisibility(View.VISIBLE);
            // The text is set before the watcher is added, so it does not trigger a render. The
            // style_content extra stays on screen unchanged until the first edit.
            plainInput.setText(getIntent().getStringExtra("normalStyle"));
            plainInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    contentText.setText(BubbleActivity.renderText(s.toString(), styleString));
                }
            });
        }
        findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads the TextView at click time, so after an edit the copied text is the
                // restyled one, not the original extra.
                clipboard.setPrimaryClip(ClipData.newPlainText("text", contentText.getText()));
                Toast.makeText(getApplicationContext(), R.string.copied, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
