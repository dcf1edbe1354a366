// Stand-in for the Google Mobile Ads SDK's in-app purchase result, which no registry here serves.
package com.google.android.gms.ads.purchase;

import android.content.Intent;

public interface InAppPurchaseResult {

    int getResultCode();

    String getProductId();

    Intent getPurchaseData();

    void finishPurchase();
}
