// Stand-in for the Google Mobile Ads SDK's purchase listener, which no registry here serves.
package com.google.android.gms.ads.purchase;

public interface PlayStorePurchaseListener {

    void onInAppPurchaseFinished(InAppPurchaseResult result);

    boolean isValidPurchase(String fromWhat);
}
