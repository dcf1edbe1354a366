// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever served.
package com.google.android.gms.ads;

public abstract class AdListener {

    // Called when an ad has loaded; since none ever loads, never called.
    public void a() {
    }
}
