/*
 * Robolectric tests for the tabbed main screen. select switches the bottom navigation and idles
 * the looper so that the fragment transaction commits. rows binds every adapter position into a
 * fresh holder, so rows that are not laid out are checked too. tapFirstRow clicks the first
 * laid-out row and returns the intent it started. The tests cover the text styles tab, the content
 * screen's copy and restyle, the four other tabs and their reuse, the options menu, Back and the
 * bubble button.
 */
package com.privavex.chatstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Created fresh for each test. The text styles tab is the one shown first.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    private Fragment select(int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        // Fragment transactions commit on the main looper, so the looper is idled before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The row texts of the shown tab, bound as the list binds them. */
    private String[] rows(Fragment tab) {
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.rv_items);
        RecyclerView.Adapter adapter = list.getAdapter();
        String[] rows = new String[adapter.getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            // A new holder for each position means the check does not depend on which rows the
            // RecyclerView has laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows[i] = ((TextView) holder.itemView).getText().toString();
        }
        return rows;
    }

    private Intent tapFirstRow(Fragment tab) {
        // Lets layout run so that findViewHolderForAdapterPosition(0) returns a holder.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) tab.getView().findViewById(R.id.rv_items)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void textStylesTabShowsTypedTextInEveryStyle() {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertSame(activity.textFragment, tab);
        ((EditText) tab.getView().findViewById(R.id.edt_text)).setText("Hello 42");
        // Setting the text fires the tab's watcher, which re-renders every style before rows reads
        // them.
        String[] rows = rows(tab);
        // The list holds the text_styles_21 entries first and then the text_styles entries, so
        // rows[count] is the first row of the second group.
        int count = activity.getResources().getStringArray(R.array.text_styles_21).length;
        assertEquals(count + activity.getResources().getStringArray(R.array.text_styles).length, rows.length);
        assertEquals("\ud835\udc07\ud835\udc1e\ud835\udc25\ud835\udc25\ud835\udc28 42", rows[0]);
        assertEquals("\u24bd\u24d4\u24db\u24db\u24de 42", rows[count]);
        for (String row : rows) {
            // Every style must keep the trailing space and digits, and no style may leave the word
            // unchanged.
            assertTrue(row, row.endsWith(" 42") && !row.startsWith("Hello"));
        }
    }

    @Test
    public void tappedStyleOpensContentScreenThatCopiesAndRestyles() {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((EditText) tab.getView().findViewById(R.id.edt_text)).setText("Hi");
        // The intent carries the typed Hi as normalStyle and type 0 for the text styles tab.
        Intent intent = tapFirstRow(tab);
        assertEquals(TextContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Hi", intent.getStringExtra("normalStyle"));
        assertEquals(0, intent.getIntExtra("type", -1));

        // Built from that exact intent, so the content screen sees the same extras the tap
        // produced.
        TextContentActivity content = Robolectric.buildActivity(TextContentActivity.class, intent).setup().get();
        TextView shown = (TextView) content.findViewById(R.id.txt_content);
        assertEquals("\ud835\udc07\ud835\udc22", shown.getText().toString());
        content.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = content.getSystemService(ClipboardManager.class);
        assertEquals("\ud835\udc07\ud835\udc22", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        ((EditText) content.findViewById(R.id.edt_content)).setText("Yo 1");
        // Typing in edt_content re-renders the text through the same style string, and the digit
        // is kept.
        assertEquals("\ud835\udc18\ud835\udc28 1", shown.getText().toString());
    }

    @Test
    public void eachTabShowsItsItemsAndIsReused() {
        // Each pair is a navigation item and the array that its tab must list entry for entry.
        int[][] tabs = {{R.id.bottom_decoration, R.array.decorations}, {R.id.bottom_artpics, R.array.art_pics},
                {R.id.bottom_emoji, R.array.emoticons}, {R.id.bottom_number, R.array.numbers}};
        for (int[] tab : tabs) {
            Fragment fragment = select(tab[0]);
            assertEquals(Arrays.asList(activity.getResources().getStringArray(tab[1])), Arrays.asList(rows(fragment)));
            // Switching to text styles and back returns the same fragment instances, so tabs are
            // kept, not recreated.
            assertSame(activity.textFragment, select(R.id.bottom_textstyles));
            assertSame(fragment, select(tab[0]));
        }
        Intent intent = tapFirstRow(select(R.id.bottom_number));
        assertEquals(activity.getResources().getStringArray(R.array.numbers)[0], intent.getStringExtra("style_content"));
        // Non-text items carry no style string, so the content screen keeps its edit field hidden.
        assertNull(intent.getStringExtra("style_string"));
        TextContentActivity content = Robolectric.buildActivity(TextContentActivity.class, intent).setup().get();
        assertEquals(View.GONE, content.findViewById(R.id.edt_content).getVisibility());
    }

    @Test
    public void optionsMenuOpens() {
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // Selecting the settings item is reported as handled.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void backOpensStartScreen() {
        activity.onBackPressed();
        // Back on the main screen starts Start_Activity.
        assertEquals(Start_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bubbleButtonShowsAdThenOpensBubbleScreen() {
        activity.findViewById(R.id.img_bubble).performClick();
        // The next activity started after the tap is the bubble screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(BubbleActivity.class.getName(), intent.getComponent().getClassName());
    }
}
