/*
 * Shows a leave-or-stay screen with a banner ad and a three-column grid of promoted apps.
 * setupViews reads the list cached on Start_Activity.AdData. If that list is empty, LoadAdsTask
 * runs fetchAds on a worker thread, which appends the parsed entries to the ads field and stores
 * them back with setAdList; showAdList then builds the grid on the main thread. Tapping a cell
 * starts SendCountTask to report the tap and opens that package's store page. The ads field is
 * shared by the loader, the adapter and the item click handler, which indexes it by adapter
 * position.
 */
package com.privavex.chatstyle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdViewExit extends Activity implements View.OnClickListener {
    /**
     * List that backs the grid; item clicks look entries up in it by position. setupViews and
     * showAdList both reassign it from Start_Activity.AdData.getAdList().
     */
    ArrayList<Start_Activity.AdData> ads = new ArrayList<Start_Activity.AdData>();
    RecyclerView adRecyclerView;
    Button yesButton, noButton;
    /**
     * Set from the response's "success" field; only the value 1 makes fetchAds read the "data"
     * array.
     */
    int successCode = 0;
    private Context context;

    /**
     * The empty override consumes Back without calling super, so the screen stays open until yes
     * or no is pressed.
     */
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adview_layout_exit);
        // Kept so the inner adapter, the click handlers and the network methods all use this
        // activity as their Context.
        this.context = this;
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Runs after setContentView because it looks up the buttons and the grid by id.
        setupViews();
    }

    private void setupViews() {
        yesButton = (Button) findViewById(R.id.btnyes);
        noButton = (Button) findViewById(R.id.btnno);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        ads = Start_Activity.AdData.getAdList();
        // A non-empty cache builds the grid at once and skips the network; an empty one triggers a
        // fetch first.
        if (ads.size() > 0) {
            showAdList();
        } else {
            new LoadAdsTask().execute();
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnyes:
                // Broadcasts "ACTION_CLOSE" to any registered receivers. finishAffinity then
                // finishes this activity and the activities below it in the task that share its
                // affinity. finishAffinity needs API 16, hence the RequiresApi mark.
                sendBroadcast(new Intent("ACTION_CLOSE"));
                finishAffinity();
                break;
            case R.id.btnno:
                Intent i = new Intent(context, Start_Activity.class);
                // With CLEAR_TOP, if Start_Activity is already in the task, the activities above
                // it, this screen included, are finished rather than a further copy being stacked
                // on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
        }
    }

    private void showAdList() {
        // Re-read here because after LoadAdsTask the entries to show are the ones fetchAds stored
        // through setAdList.
        ads = Start_Activity.AdData.getAdList();
        if (ads.size() > 0) {
            adRecyclerView = (RecyclerView) findViewById(R.id.ad_exit_recycle_view);
            adRecyclerView.setHasFixedSize(true);
            // Freezing the grid suppresses further layout passes and scrolling, so the cells stay
            // where the first layout put them.
            adRecyclerView.setLayoutFrozen(true);
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
            mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            adRecyclerView.setLayoutManager(mLayoutManager);
            AdViewAdapter adViewAdapter = new AdViewAdapter(context, ads);
            adRecyclerView.setAdapter(adViewAdapter);
            // The position passed in is the holder's adapter position, which indexes the same ads
            // list that was handed to the adapter.
            ItemClickSupport.of(adRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int position, View v) {
                    openApp(ads.get(position).getAppName(), ads.get(position).getPackageName());
                }
            });
        } else {
            // onNoAds has an empty body, so with no entries the grid gets no adapter and stays
            // empty.
            onNoAds();
        }
    }

    /**
     * Posts this app's package name, the tapped package and a fixed adtype field as a form. It is
     * blocking network I/O, so it runs only inside SendCountTask; on the main thread Android would
     * throw NetworkOnMainThreadException. The response is only logged, and an IOException ends the
     * call without any signal.
     */
    private void sendDownloadCount(String packageName) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(
                Const_Activity.adServerBase + "/prank_adservice/updatedownloadcount.php");
        try {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("frompackagename", context.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("clickedpackagename", packageName));
            nameValuePairs.add(new BasicNameValuePair("adtype", "2"));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String st = EntityUtils.toString(client.execute(post).getEntity());
            Log.i("Response : ", "" + st);
        } catch (IOException e) {
        }
    }

    private void openApp(String name, String pckname) {
        // The report is started before the store opens and runs independently, so a failed report
        // never blocks the navigation.
        new SendCountTask().execute(pckname);
        try {
            // The market scheme is handled by the Play Store app; without it, startActivity throws
            // ActivityNotFoundException and the web page for the same package id is opened
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pckname)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pckname)));
        }
    }

    /**
     * Blocking call, run from LoadAdsTask. It posts this app's package name and expects a JSON
     * object with "success" and a "data" array. For example, success 1 with two items appends two
     * AdData entries to ads. An IOException or a JSONException stops the parse silently.
     */
    private void fetchAds() {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Const_Activity.adServerBase + "/prank_adservice/getalladsnew.php");
        try {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", context.getPackageName()));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String st = EntityUtils.toString(client.execute(post).getEntity());
            Log.i("Response : ", "" + st);
            JSONObject jsonObject = new JSONObject(st);
            successCode = jsonObject.getInt("success");
            if (successCode == 1) {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    // Every item must carry app_name, app_desc, package_name and app_icon, because
                    // getString throws on a missing key and that ends the loop for the remaining
                    // items.
                    String appname = item.getString("app_name");
                    item.getString("app_desc");
                    String packagename = item.getString("package_name");
                    String appicon = item.getString("app_icon");
                    Start_Activity.AdData ad = new Start_Activity.AdData();
                    ad.setAppName(appname);
                    ad.setPackageName(packagename);
                    ad.setAppIcon(appicon);
                    ads.add(ad);
                    // Stored on every pass, so if a later item fails to parse, the cache still
                    // holds the entries parsed before it.
                    Start_Activity.AdData.setAdList(ads);
                }
            }
        } catch (IOException | JSONException e) {

        }
    }

    private void onNoAds() {
    }

    /**
     * A raw-typed adapter that forwards to the typed createHolder and bindHolder. The cast in
     * onBindViewHolder holds because onCreateViewHolder only ever builds AdViewHolder instances.
     */
    public class AdViewAdapter extends RecyclerView.Adapter {
        ArrayList<Start_Activity.AdData> ads = new ArrayList<Start_Activity.AdData>();
        Context context;

        public AdViewAdapter(Context c, ArrayList<Start_Activity.AdData> l) {
            // Keeps the caller's list reference, so changes to that list show up in getItemCount
            // and binding.
            this.ads = l;
            context = c;
        }

        public AdViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the cell itself. Passing the
            // parent still applies the layout params from the cell's XML.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adview_listitem_exit, viewGroup, false);
            return new AdViewHolder(view);
        }

        public void bindHolder(AdViewHolder adViewHolder, int position) {
            Start_Activity.AdData ad = ads.get(position);
            // The icon URL is loaded into the ImageView asynchronously, using the enclosing
            // activity's context rather than the adapter's own.
            Picasso.with(AdViewExit.this.context).load(ad.getAppIcon()).into(adViewHolder.icon);
            adViewHolder.name.setText(ad.getAppName());
            // setTextSize(float) is in scaled pixels, so this is 12 sp.
            adViewHolder.name.setTextSize(12);
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdViewHolder) holder, position);
        }
    }

    /**
     * doInBackground runs the fetch on a worker thread. onPostExecute then runs on the main
     * thread, where showAdList may touch views.
     */
    class LoadAdsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            fetchAds();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showAdList();
        }
    }

    /**
     * Takes exactly one argument, the tapped package name, in params[0]. It has no result and no
     * UI follow-up.
     */
    class SendCountTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            sendDownloadCount(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
