package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request: it carries nothing.
 */
public class AdRequest {

    public static class Builder {

        /**
         * The device id is ignored here, unlike the SDK's builder, which records it so that device
         * gets test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
