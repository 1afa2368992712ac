package unnamed;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial: loadAd makes it loaded, and show() of a loaded one shows
 * nothing and closes it at once, calling the listener's onAdClosed.
 */
public class Interstitial {
    private AdEventListener listener;
    private boolean loaded;

    public Interstitial(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdLoadRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
