package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener: only the close callback is used.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
