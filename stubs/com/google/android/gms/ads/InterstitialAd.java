// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever served,
// so an interstitial never loads and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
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
