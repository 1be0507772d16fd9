/*
 * Configures the shared payments screen with this app's web service, SKU, public key, app id and
 * target activities, all set before the base class's onCreate runs.
 */
package com.peltarel;

import android.os.Bundle;

import com.peltarel.leositesejercicioscaseros_lib.activity.base.BasePaymentsActivity;

public class PaymentsActivity extends BasePaymentsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setUrlWS(getString(R.string.urlWS));
        this.setNamespaceWS(getString(R.string.urlNamespace));
        this.setSoapActionWS(getString(R.string.urlNamespace));
        this.setHomeClass(Home.class);
        this.setSignInClass(NewLoginActivity.class);
        this.setProductSkuPublicity(getString(R.string.skuPublicity));
        // This literal replaces the SKU read from resources on the line above, so it is the value
        // in effect.
        this.setProductSkuPublicity("premium_account_for_a_year");
        this.setPublicKey(getString(R.string.publicKey));
        this.setAppID(getResources().getInteger(R.integer.appID));
        super.onCreate(savedInstanceState);
    }
}
