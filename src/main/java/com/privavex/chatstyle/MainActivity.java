/*
 * Hosts a screen that swaps five content fragments into one container through a bottom navigation
 * bar, plus a bubble button that may show an interstitial ad before opening the bubble screen.
 * onCreate sets up the ad only when Const_Activity.enabled is true, then initViews wires the
 * button and the navigation bar and shows the text fragment first. The bubbleMode field is shared
 * by the button click and the ad-close listener, which opens the bubble screen only when it is 0
 * and then loads the next ad. Fragments are created on first selection and kept in fields, so each
 * later selection reuses the same instance.
 */
package com.privavex.chatstyle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privavex.chatstyle.fragments.ArtPicsFragment;
import com.privavex.chatstyle.fragments.DecorationFragment;
import com.privavex.chatstyle.fragments.EmoticonFragment;
import com.privavex.chatstyle.fragments.NumberFragment;
import com.privavex.chatstyle.fragments.TextFragment;

public class MainActivity extends AppCompatActivity {

    public ArtPicsFragment artPicsFragment;
    public DecorationFragment decorationFragment;
    public EmoticonFragment emoticonFragment;
    public NumberFragment numberFragment;
    public TextFragment textFragment;
    /**
     * The bubble button sets this to 0 before showing the ad, and AdCloseListener reads it to
     * decide whether BubbleActivity follows the closed ad.
     */
    int bubbleMode;
    private InterstitialAd interstitialAd;
    private BottomNavigationView bottomNavigationView;
    private ImageView bubbleImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ad object exists even when ads are disabled, so isLoaded() in the click handler
        // needs no null check. Without setup it never loads, so clicks go straight to
        // BubbleActivity.
        interstitialAd = new InterstitialAd(this);
        if ( Const_Activity.enabled ) {
            // Any exception during ad setup is swallowed, leaving the screen usable without ads.
            try {
                interstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter_id));
                interstitialAd.setAdListener(new AdCloseListener());
                requestAd();
            } catch ( Exception e ) { }
        }
        initViews();
    }

    /**
     * Called at setup and again after each ad closes, so a fresh interstitial is loading for the
     * next click.
     */
    private void requestAd(){
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }
    class AdCloseListener extends AdListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onAdClosed() {
            // Only the bubble button sets bubbleMode to 0, so a closed ad leads to BubbleActivity
            // only in that case.
            if ( bubbleMode == 0 ) {
                startActivity(new Intent(MainActivity.this,BubbleActivity.class));
            }
            // A shown interstitial cannot be shown again, so a new one is requested here.
            requestAd();
        }
    }

    /**
     * Each argument is stored as an extra under a key matching its parameter name, for
     * TextContentActivity to read.
     */
    public void openTextContent(String style_content, String style_string, String content, String normalStyle, int type) {
        Intent i = new Intent(this, TextContentActivity.class);
        i.putExtra("style_content", style_content);
        i.putExtra("style_string", style_string);
        i.putExtra("content", content);
        i.putExtra("type", type);
        i.putExtra("normalStyle", normalStyle);
        startActivity(i);
    }
    @SuppressLint("WrongConstant")
    private void initViews() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bubbleImageView = (ImageView) findViewById(R.id.img_bubble);
        bubbleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bubbleMode = 0;
                // Show the interstitial first if one is ready; the bubble screen opens once it is closed
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(MainActivity.this, BubbleActivity.class));
                }
            }
        });
        // Below Lollipop the bubble button is hidden, but INVISIBLE keeps its space in the layout,
        // unlike GONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bubbleImageView.setVisibility(View.INVISIBLE);
        }
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);
        // The text fragment is created here before any tab is picked, so it is the first content
        // shown.
        textFragment = new TextFragment();
        showFragment(textFragment);
    }


    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected. An unknown item ID falls through
            // to false and leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.bottom_decoration:
                    if (decorationFragment == null)
                        decorationFragment = new DecorationFragment();
                    showFragment(decorationFragment);
                    return true;
                case R.id.bottom_artpics:
                    if (artPicsFragment == null)
                        artPicsFragment = new ArtPicsFragment();
                    showFragment(artPicsFragment);
                    return true;
                case R.id.bottom_emoji:
                    if (emoticonFragment == null)
                        emoticonFragment = new EmoticonFragment();
                    showFragment(emoticonFragment);
                    return true;
                case R.id.bottom_number:
                    if (numberFragment == null)
                        numberFragment = new NumberFragment();
                    showFragment(numberFragment);
                    return true;
                case R.id.bottom_textstyles:
                    if (textFragment == null)
                        textFragment = new TextFragment();
                    showFragment(textFragment);
                    return true;
            }
            return false;
        }
    };

    /**
     * replace removes whatever fragment the container holds. No back stack entry is added, so back
     * never returns to an earlier tab.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
            // super is not called, so back never finishes this activity. It only starts
            // Start_Activity on top of it.
            startActivity(new Intent(this,Start_Activity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
