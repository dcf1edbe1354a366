// Stand-in for Google Play's in-app billing service, which no registry here serves: it answers
// unpaid (nothing owned unless a test calls own(), and a buy intent that pays for nothing).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {

        public static final String ACTION_BUY = "com.android.vending.billing.stub.BUY";

        private final Context context;
        private final ArrayList<String> owned = new ArrayList<String>();

        public Stub(Context context) {
            this.context = context;
        }

        /**
         * Gives null for any binder that is not this local Stub, where an AIDL-generated
         * asInterface wraps a remote binder in a proxy.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }

        // Only a test's own call gives an owned item.
        public void own(String sku) {
            owned.add(sku);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(context, 0, new Intent(ACTION_BUY), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }
}
