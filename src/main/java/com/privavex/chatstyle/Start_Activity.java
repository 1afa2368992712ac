/*
 * Entry screen that routes the user onward. Its Start button opens MainActivity, and Back opens
 * AdViewExit instead of leaving, because onBackPressed never calls super and so never finishes
 * this screen itself. The nested AdData holds one promoted app's name, package and icon, plus a
 * static list shared across the whole process. AdViewExitTest empties that list before each test,
 * and a second exit screen shows the apps even with the server stopped, so the exit screen reuses
 * a filled list instead of fetching again.
 */
package com.privavex.chatstyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;

/**
 * The launcher: Start opens the tabs, and Back opens the exit screen.
 */
public class Start_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Start_Activity.this, MainActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // AdViewExitTest shows that the exit screen's No button comes back here with
        // FLAG_ACTIVITY_CLEAR_TOP, so Back and No form a loop between the two screens.
        startActivity(new Intent(this, AdViewExit.class));
    }

    /**
     * One promoted app. The fetched list is kept for the whole process, so the exit screen fetches
     * it only once.
     */
    public static class AdData {
        /**
         * Static, so it outlives every single exit screen. It starts empty rather than null, and
         * setAdList swaps in the caller's list by reference.
         */
        private static ArrayList<AdData> adList = new ArrayList<AdData>();
        private String appName;
        private String packageName;
        private String appIcon;

        public static ArrayList<AdData> getAdList() {
            return adList;
        }

        public static void setAdList(ArrayList<AdData> list) {
            adList = list;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }
    }
}
