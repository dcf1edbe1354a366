// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever served,
// so an interstitial never loads and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    // Nothing loads, so the listener is never called.
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    // Is loaded.
    public boolean a() {
        return false;
    }

    // Is loading.
    public boolean b() {
        return false;
    }

    public void show() {
    }
}
