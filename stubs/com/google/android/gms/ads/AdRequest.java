/*
 * Stand-in for the ad service's request: the ad service is not rebuilt here. Its Builder only
 * gives an empty request for AdView.loadAd.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
