/*
 * Setup and launch screen for a floating chat bubble whose tap sends the chosen text style to
 * ChatService. It checks two grants: permission to draw over other apps, and an enabled
 * accessibility service from this package. Each grant is shown in a switch and a row, and the
 * switch opens the matching system settings screen; onActivityResult re-checks the grants when
 * that screen returns. Once both are granted, Start Bubble adds a bubble through BubblesManager.
 * Styles come from string arrays via readStyles, get previews from renderText, and the pick is
 * saved in the "BubbleChat" preferences, where onCreate reads it back.
 */
package com.privavex.chatstyle;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;
import com.privavex.chatstyle.service.ChatService;

import java.util.ArrayList;
import java.util.List;

public class BubbleActivity extends AppCompatActivity {
    /**
     * Created once both grants hold, either in onCreate, in onActivityResult or lazily on the
     * first Start Bubble tap. Every later bubble is added through the same instance.
     */
    public BubblesManager bubbleManager;
    public EditText testInput;
    public Switch overlaySwitch;
    public Switch accessSwitch;
    public RelativeLayout overlayLayout;
    public RelativeLayout accessLayout;
    /**
     * Filled on the first popup and reused afterwards. Each entry's content holds its rendered
     * preview.
     */
    public ArrayList<TextStyle> styles;
    /**
     * Loaded from preferences in onCreate and replaced when a style is picked. Bubble clicks read
     * it when the tap happens.
     */
    public TextStyle currentStyle;
    public TextView contentText;
    StyleAdapter stylesAdapter;
    private Button changeStylesButton;
    private Button startBubbleButton;
    private ImageView backButton;
    private TextView watchText;
    public TextView helpText;
    /**
     * Tells onActivityResult which settings screen returned; overlayRequestCode marks the overlay
     * screen.
     */
    private final int accessRequestCode = 2;
    private final int overlayRequestCode = 1;
    /**
     * Index order sets which slice of a style string a letter maps to: a–z are 0–25 and A–Z are
     * 26–51.
     */
    private static String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        watchText = (TextView) findViewById(R.id.txt_watch);
        watchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://youtu.be/VTRvHBqnrBM"));
                startActivity(intent);
            }
        });

        overlaySwitch = (Switch) findViewById(R.id.sw_overslay);
        // A plain click listener, not a checked-change one. The tap toggles the switch visually,
        // but onActivityResult later resets it to the real permission state.
        overlaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOverlaySettings();
            }
        });

        accessSwitch = (Switch) findViewById(R.id.sw_access);
        accessSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAccessibilitySettings();
            }
        });

        overlayLayout = (RelativeLayout) findViewById(R.id.rl_overlays);
        accessLayout = (RelativeLayout) findViewById(R.id.rl_access);

        // Rows for grants already in place are hidden; a missing grant keeps its row visible with
        // the switch off.
        if(isAccessibilityEnabled()) {
            accessSwitch.setChecked(true);
            accessLayout.setVisibility(View.GONE);
        } else {
            accessSwitch.setChecked(false);
        }

        if (hasOverlayPermission(getApplicationContext())) {
            overlaySwitch.setChecked(true);
            overlayLayout.setVisibility(View.GONE);
        } else {
            overlaySwitch.setChecked(false);
        }

        // Below API 23 there is no per-app overlay grant, so the row is hidden whatever the check
        // returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            overlayLayout.setVisibility(View.GONE);
        }

        helpText = (TextView) findViewById(R.id.txt_help);

        testInput = (EditText) findViewById(R.id.edt_test);

        startBubbleButton = (Button) findViewById(R.id.btn_startBubble);
        startBubbleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both grants are checked again at tap time because they may have been revoked in
                // Settings after the screen opened. Any missing one has its row shown again.
                if (!hasOverlayPermission(getApplicationContext()) || !isAccessibilityEnabled()) {
                    if (!hasOverlayPermission(getApplicationContext())) {
                        overlayLayout.setVisibility(View.VISIBLE);
                        overlaySwitch.setChecked(false);
                    }
                    if (!isAccessibilityEnabled()) {
                        accessLayout.setVisibility(View.VISIBLE);
                        accessSwitch.setChecked(false);
                    }
                    Toast.makeText(getApplicationContext(), "You have to setup all permissions to show Chat Styles Bubble in other apps, type text, tap Chat Styles Bubble to show text as your favorite style", Toast.LENGTH_SHORT).show();

                } else {
                    BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.chat, null);
                    try {
                        // Only built here when neither onCreate nor onActivityResult already
                        // created the manager.
                        if (bubbleManager == null) {
                            bubbleManager = new BubblesManager.Builder(getApplicationContext())
                                    .setTrashLayout(R.layout.trash)
                                    .build();
                            bubbleManager.initialize();
                        }
                        // Places the new bubble at x 60, y 260; each tap adds another bubble.
                        bubbleManager.addBubble(bubbleView, 60, 260);
                        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
                            @Override
                            public void onBubbleClick(BubbleLayout bubble) {
                                Intent serviceIntent = new Intent(getApplicationContext(), ChatService.class);
                                serviceIntent.setAction("BUBBLE_ACTION");
                                // The style is read from currentStyle when the bubble is tapped,
                                // so a style picked later also applies to bubbles already on
                                // screen.
                                serviceIntent.putExtra("style_string", currentStyle.styleString);
                                serviceIntent.putExtra("style_content", currentStyle.content);
                                startService(serviceIntent);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    helpText.setText("Good! You can test by input text on box below. Click Bubble icon after input text.");
                    testInput.setVisibility(View.VISIBLE);
                }
            }
        });

        // When both grants already hold at start, the manager is prepared up front so Start Bubble
        // only has to add a bubble.
        if (isAccessibilityEnabled() && hasOverlayPermission(getApplicationContext())) {
            bubbleManager = new BubblesManager.Builder(getApplicationContext())
                    .setTrashLayout(R.layout.trash)
                    .build();
            bubbleManager.initialize();
            helpText.setText("Good! Now click 'Start Bubble' to start.");
        }

        changeStylesButton = (Button) findViewById(R.id.btn_changeStyles);
        changeStylesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStylePopup();
            }
        });

        contentText = (TextView) findViewById(R.id.txt_content);
        currentStyle = new TextStyle();
        // The defaults below apply until a style is picked.
        SharedPreferences preferences = getSharedPreferences("BubbleChat", Context.MODE_PRIVATE);
        // A value saved by an earlier pick in showStylePopup takes precedence over these built-in
        // defaults.
        currentStyle.styleString = preferences.getString("style_string", "\u24d0\u24d1\u24d2\u24d3\u24d4\u24d5\u24d6\u24d7\u24d8\u24d9\u24da\u24db\u24dc\u24dd\u24de\u24df\u24e0\u24e1\u24e2\u24e3\u24e4\u24e5\u24e6\u24e7\u24e8\u24e9\u24b6\u24b7\u24b8\u24b9\u24ba\u24bb\u24bc\u24bd\u24be\u24bf\u24c0\u24c1\u24c2\u24c3\u24c4\u24c5\u24c6\u24c7\u24c8\u24c9\u24ca\u24cb\u24cc\u24cd\u24ce\u24cf");
        currentStyle.content = preferences.getString("style_content", "\u24c5\u24e1\u24d4\u24e5\u24d8\u24d4\u24e6 \u24c9\u24d4\u24e7\u24e3");
        contentText.setText(currentStyle.content);
    }

    public void openAccessibilitySettings() {
        // Only the request code is used on return. The permission state is queried afresh rather
        // than taken from resultCode.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS), accessRequestCode);
    }

    public void openOverlaySettings() {
        // Below API 23 there is no overlay permission screen to open, so nothing happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final String packageName = getPackageName();
        // The package URI opens the overlay setting for this app directly rather than the list of
        // all apps.
        final Intent overlaySettingIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        startActivityForResult(overlaySettingIntent, overlayRequestCode);

    }

    /**
     * @param context (in)
     * @return false if need to open settings to grant permission
     */
    public static boolean hasOverlayPermission(final Context context) {
        // versions below 6 always true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // From API 27, canDrawOverlays is taken as the answer. On API 23–26 a false result is
        // double-checked by the probe below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return Settings.canDrawOverlays(context);
        }
        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        try {
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mgr == null) {
                return false;
            }
            // Probe: a 0×0 view that cannot take focus or touches is added as an overlay window.
            // If addView succeeds, drawing over apps is allowed; if it throws, the method falls
            // through and returns false.
            View viewToAdd = new View(context);
            final WindowManager.LayoutParams params;
            // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            } else {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            }
            viewToAdd.setLayoutParams(params);
            mgr.addView(viewToAdd, params);
            // Removed at once, so the probe leaves nothing on screen.
            mgr.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == accessRequestCode) {
            if (isAccessibilityEnabled()) {
                accessSwitch.setChecked(true);
                accessLayout.setVisibility(View.GONE);
            } else {
                accessSwitch.setChecked(false);
            }
        }
        if (requestCode == overlayRequestCode) {
            if (hasOverlayPermission(getApplicationContext())) {
                overlaySwitch.setChecked(true);
                overlayLayout.setVisibility(View.GONE);
            } else {
                overlaySwitch.setChecked(false);
            }
        }
        // Runs for any request code. Whenever both grants now hold, a new manager is built and
        // assigned, replacing any earlier instance.
        if (isAccessibilityEnabled() && hasOverlayPermission(getApplicationContext())) {
            bubbleManager = new BubblesManager.Builder(getApplicationContext())
                    .setTrashLayout(R.layout.trash)
                    .build();
            bubbleManager.initialize();
            helpText.setText("Good! Now click 'Start Bubble' to start.");
        }
    }

    /**
     * Requires stylesAdapter to be set, which showStylePopup does first. The first call reads the
     * styles and renders previews. Later calls rebind the cached list to the fresh adapter that
     * each popup creates.
     */
    private void loadStyles() {
        if (styles == null || styles.size() == 0) {
            styles = readStyles(getApplicationContext());
            updatePreviews();
        } else {
            stylesAdapter.setStyles(styles);
            stylesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On API 23+ the text_styles_21 entries come first, then text_styles.
     */
    public static ArrayList<TextStyle> readStyles(Context context) {
        ArrayList<TextStyle> styles = new ArrayList<TextStyle>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { // extra styles for Android 6.0+
            String[] styles21 = context.getResources().getStringArray(R.array.text_styles_21);
            for (String s_item : styles21) {
                TextStyle item = new TextStyle();
                item.styleString = s_item;
                styles.add(item);
            }
        }

        // These base styles are appended on every API level, after any API 23+ entries.
        String[] styles_arr = context.getResources().getStringArray(R.array.text_styles);
        for (String s_item : styles_arr) {
            TextStyle item = new TextStyle();
            item.styleString = s_item;
            styles.add(item);
        }
        return styles;
    }

    /**
     * Each preview renders with its own style, so the previews line up with the list order.
     */
    private void updatePreviews() {
        for (int i = 0; i < styles.size(); i++) {
            // Every preview renders the same sample phrase, so the entries differ only by style.
            styles.get(i).content = renderText("Preview Text", styles.get(i).styleString);
        }
        stylesAdapter.setStyles(styles);
        stylesAdapter.notifyDataSetChanged();
    }

    /**
     * Each letter becomes a slice of tile = style.length() / 52 chars, starting at zpos * tile.
     * Example: a 104-char style gives tile 2, so 'c' (zpos 2) becomes chars 4–5. Other chars are
     * copied as they are. Chars past 52 * tile are never used, and a style under 52 chars gives
     * tile 0, so letters render empty. The tabs, the content screen and ChatService render by
     * this same rule.
     */
    public static String renderText(String str, String style) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Returns -1 for anything outside the 52 letters, such as digits, spaces and accented
            // letters, and those are copied unchanged.
            int zpos = indexOfChar(c);
            if (zpos < 0) {
                result += str.charAt(i);
            } else {
                int tile = style.length() / alphabet.length();
                // Logs at error level once for every letter rendered.
                Log.e("tile", style + " " + tile + " " + style.length() + " " + zpos + " " + tile);
                int start = zpos * tile;
                // start + tile is at most 52 × tile, which never exceeds style.length(), so the
                // substring always stays in range.
                result += style.substring(start, start + tile);
            }
        }
        return result;
    }

    /**
     * Linear search that returns the first index 0–51, or -1 when there is no match. For example,
     * 'A' gives 26 and '!' gives -1.
     */
    private static int indexOfChar(char c) {
        for (int i = 0; i < alphabet.length(); i++) {
            if (c == alphabet.charAt(i)) {
                return i;
            }
        }
        return -1;
    }

    public void showStylePopup() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.popup_styles, null);
        RecyclerView styleList = (RecyclerView) mView.findViewById(R.id.rv_styles);
        // A new adapter is made for every popup, so the click listener below is attached again
        // each time.
        stylesAdapter = new StyleAdapter(getApplicationContext(), 0);
        styleList.requestFocus();
        styleList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        styleList.setAdapter(stylesAdapter);
        // Must come after setAdapter, because loadStyles pushes the list into stylesAdapter.
        loadStyles();

        ImageView closeBtn = (ImageView) mView.findViewById(R.id.img_close);
        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.show();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        stylesAdapter.setOnItemClickListener(new StyleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // commit writes the pick synchronously before the dialog closes. The saved content
                // is the style's rendered preview, which becomes the content shown here and sent
                // with bubble taps.
                SharedPreferences preferences = getSharedPreferences("BubbleChat", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                currentStyle.styleString = styles.get(position).styleString;
                currentStyle.content = styles.get(position).content;
                editor.putString("style_string", currentStyle.styleString);
                editor.putString("style_content", currentStyle.content);
                editor.commit();
                contentText.setText(currentStyle.content);
                dialog.dismiss();
            }
        });

        // size the dialog relative to the display
        DisplayMetrics dm = new DisplayMetrics();
        BubbleActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float widthFraction = 1.0F;
        float heightFraction = 0.7F;
        // The dialog takes the full display width and 70% of its height. For example, a 1080×1920
        // display gives 1080×1344.
        int popwidth = (int) (width * widthFraction);
        int popheight = (int) (height * heightFraction);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog's other window attributes, so only the width and height
        // change.
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = popwidth;
        wmlp.height = popheight;

        dialog.getWindow().setAttributes(wmlp);
    }

    public boolean isAccessibilityEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only services with spoken feedback are listed, so this package's service counts only if
        // it declares that feedback type. The method returns true as soon as an enabled one
        // belongs to this app.
        List<AccessibilityServiceInfo> runningServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        for (int i = 0; i < runningServices.size(); i++) {
            if (runningServices.get(i).getResolveInfo().serviceInfo.packageName.equals(getApplication().getPackageName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
