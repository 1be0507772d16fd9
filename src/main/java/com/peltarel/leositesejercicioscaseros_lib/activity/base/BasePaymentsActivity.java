/*
 * Sells a one-year ad removal through in-app billing and registers it with a SOAP web service.
 * onCreate stops at a dialog if "noAdsYear" is already set. Otherwise it starts billing setup,
 * which queries the inventory: an owned purchase is consumed, and if there is none buyItem
 * launches the purchase flow, whose listener also leads to consumeProduct. consumeProduct first
 * records the purchase on the server and only then consumes it; on success the preferences get
 * "noAdsYear" and an expiry, and the home activity opens. The default SharedPreferences
 * ("isAuthenticated", "userId", "noAdsYear") and mHelper are shared by all these steps. The
 * setters must run before this onCreate, since it reads _signInClass and _publicKey.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.peltarel.leositesejercicioscaseros_lib.R;
import com.fentaza.exercises.objects.UserData;
import com.fentaza.exercises.utilPurchase.IabHelper;
import com.fentaza.exercises.utilPurchase.IabResult;
import com.fentaza.exercises.utilPurchase.Inventory;
import com.fentaza.exercises.utilPurchase.Purchase;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;

import util.Utils;

public class BasePaymentsActivity extends AppCompatActivity {

    /**
     * SKU of the ad-removal product. It is used to look the product up in the inventory, to launch
     * the flow and to match finished purchases.
     */
    private String _productSkuPublicity;
    public Class<?> _homeClass;
    public Class<?> _signInClass;
    /**
     * _urlWS, _namespaceWS and _soapActionWS are passed unchanged to Utils.getWebServiceString.
     */
    private String _urlWS;
    private String _namespaceWS;
    private String _soapActionWS;
    private String _publicKey;
    private int _appID;

    private static final String TAG = "BasePaymentsActivity";
    /**
     * Request code of the purchase flow; onActivityResult routes results with this code to
     * mHelper.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Becomes null in onDestroy, and every billing listener checks for null to stop once the
     * helper is disposed.
     */
    IabHelper mHelper;

    private boolean _removeAdsForYear = false;

    public void setHomeClass(Class<?> homeClass) { _homeClass = homeClass; }
    public void setSignInClass(Class<?> signInClass) { _signInClass = signInClass; }
    public void setUrlWS(String urlWS) { _urlWS = urlWS; }
    public void setNamespaceWS(String namespaceWS) { _namespaceWS = namespaceWS; }
    public void setSoapActionWS(String soapActionWS) { _soapActionWS = soapActionWS; }
    public void setProductSkuPublicity(String productSkuPublicity) { _productSkuPublicity = productSkuPublicity; }
    public void setPublicKey(String publicKey) { _publicKey = publicKey; }
    public void setAppID(int appID) { _appID = appID; }

    /**
     * Request code of the sign-in activity started from onCreate.
     */
    private static final int LOGIN_REQUEST = 8080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        _removeAdsForYear = getIntent().getBooleanExtra("REMOVE_ADS_FOR_YEAR", false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // "noAdsYear" is written true only by mConsumeFinishedListener, so a completed purchase
        // blocks a second one.
        boolean authenticatedNoAds = prefs.getBoolean("noAdsYear", false);

        if (!authenticatedNoAds) {

            boolean authenticated = prefs.getBoolean("isAuthenticated", false);

            // Sign-in and billing setup start together. buyItem does nothing until
            // "isAuthenticated" is true, so for a new user the purchase is launched from
            // onActivityResult after LOGIN_REQUEST returns RESULT_OK.
            if (!authenticated) {

                Intent intentSignIn = new Intent(this, _signInClass);
                startActivityForResult(intentSignIn, LOGIN_REQUEST);

            }

            initPayments();

        } else {

            // The only way out of this branch is the close button, which finishes the activity.
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            dlgBuilder.setMessage(R.string.noAds).setPositiveButton(R.string.sClose, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }).show();

        }

    }

    private void initPayments() {

        // Setup is asynchronous; nothing may use mHelper for purchases until the listener reports
        // success.
        mHelper = new IabHelper(this, _publicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Continues in mGotInventoryListener, which decides between consuming and buying.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

    }

    public void onDestroy() {

        super.onDestroy();

        try {
            // Setting mHelper to null is the signal the pending listeners check before touching
            // the helper.
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        } catch (Exception e) {

        }

    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // A failed or cancelled purchase closes the screen. A successful purchase of any other
            // SKU is ignored and the activity stays open.
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                finish();
                return;
            } else if (purchase.getSku().equals(_productSkuPublicity)) {
                //Remove ads
                consumeProduct(purchase);
            }

        }

    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // An ad-removal purchase that is owned but not yet consumed is validated and consumed
            // instead of being bought again, but only if its payload matches the stored userId.
            // With a mismatch, buyItem is tried.
            Purchase itemPurchase = inventory.getPurchase(_productSkuPublicity);

            if (itemPurchase != null && verifyDeveloperPayload(itemPurchase)) {
                consumeProduct(itemPurchase);
                return;
            } else {
                buyItem();
            }

            // Reached only on the buyItem path, because the consume path returns early.
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }

    };

    private void buyItem() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean authenticated = prefs.getBoolean("isAuthenticated", false);

        if (authenticated) {
            // The user id is used as the developer payload
            String payload = prefs.getString("userId", "NO_USER");

            // Launch the purchase UI flow.
            mHelper.launchPurchaseFlow(this, _productSkuPublicity, RC_REQUEST, mPurchaseFinishedListener, payload);
        }

    }

    private void consumeProduct(final Purchase purchase) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The user type sent to the server is "1" by default and "2" when "isAuthenticatedGPlus"
        // is set.
        String sUserTypeId = "1";

        if (prefs.getBoolean("isAuthenticatedGPlus", false)) sUserTypeId = "2";

        final UserData ud = new UserData(prefs.getString("userId", ""), sUserTypeId);

        // The dialog is shown and dismissed on the UI thread, while the SOAP call runs in
        // doInBackground.
        AsyncTask<UserData, Void, String> task = new AsyncTask<UserData, Void, String>() {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {

                dialog = new ProgressDialog(BasePaymentsActivity.this);
                dialog.setCancelable(true);
                dialog.setMessage(getString(R.string.validatingPayment));
                dialog.show();

            }

            // Sends six string properties to createPremiumUserExtraApp: userId, userTypeId, the
            // purchase order id as extraData, appId, sParam and sVer. It returns the raw response
            // string.
            protected String doInBackground(UserData... extradata) {

                UserData ud = extradata[0];

                PropertyInfo pi1 = new PropertyInfo();
                pi1.setName("userId");
                pi1.setValue(ud.UserId);
                pi1.setType(String.class);

                PropertyInfo pi2 = new PropertyInfo();
                pi2.setName("userTypeId");
                pi2.setValue(ud.UserTypeId);
                pi2.setType(String.class);

                PropertyInfo pi3 = new PropertyInfo();
                pi3.setName("extraData");
                pi3.setValue(purchase.getOrderId());
                pi3.setType(String.class);

                PropertyInfo pi4 = new PropertyInfo();
                pi4.setName("appId");
                pi4.setValue("1");
                pi4.setType(String.class);

                PropertyInfo pi5 = new PropertyInfo();
                pi5.setName("sParam");
                pi5.setValue("SERVICE_PARAM_PLACEHOLDER");
                pi5.setType(String.class);

                PropertyInfo pi6 = new PropertyInfo();
                pi6.setName("sVer");
                pi6.setValue("1");
                pi6.setType(String.class);

                PropertyInfo[] piArray = { pi1, pi2, pi3, pi4, pi5, pi6 };
                return Utils.getWebServiceString(_urlWS, _namespaceWS, _soapActionWS, "createPremiumUserExtraApp", piArray);

            }

            @Override
            protected void onPostExecute(String responseService) {

                try {

                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    // Only a response that is not empty and not a single space lets the purchase
                    // be consumed. A null response throws here and lands in the catch, which gives
                    // the same error toast and finish.
                    if (!responseService.isEmpty() && !responseService.equals(" ")) {

                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.paymentError), Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.paymentError), Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        };

        // With no stored userId the task never runs, so no dialog, server call or consume happens
        // and the activity stays open.
        if (!ud.UserId.isEmpty()) {
            task.execute(ud);
        }

    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // If we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // The ad-free state is written only after the store confirms the consume, so a failed
            // consume leaves the preferences unchanged.
            if (result.isSuccess()) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("noAdsYear", true);

                Calendar cal = Calendar.getInstance();
                Date toDate = new Date();
                cal.setTime(toDate);
                // The expiry is now plus one calendar year in epoch millis; for a consume at time
                // t it is t plus 365 or 366 days times 86,400,000 ms.
                cal.add(Calendar.YEAR, 1);
                long _1yearLater = cal.getTimeInMillis();

                editor.putLong("expirationNoAdsYear", _1yearLater);
                // commit writes synchronously, so the flag is stored before the home activity
                // starts reading preferences.
                editor.commit();

                ((FentazaBaseApp)getApplicationContext()).setShowPublicity(false);

                Toast.makeText(getApplicationContext(), getString(R.string.validatedPayment), Toast.LENGTH_LONG).show();

                Intent intent = new Intent(BasePaymentsActivity.this, _homeClass);
                // CLEAR_TOP finishes every activity above an existing home instance, this one
                // included; this branch has no explicit finish.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else {
                Log.d(TAG, "Error while consuming: " + result);
                finish();
            }

            Log.d(TAG, "End consumption flow.");

        }

    };

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {

        // A purchase is accepted only when its payload equals the current "userId", with "NO_USER"
        // as the default on both sides.
        String payload = p.getDeveloperPayload();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String originalpayload = prefs.getString("userId", "NO_USER");

        return payload.equals(originalpayload);
    }

    /**
     * Decodes the Base64 "imgUser" preference into a Bitmap. It returns null when nothing is
     * stored, and BitmapFactory also returns null for bytes that are not an image.
     */
    public Bitmap getImageUser() {

        Bitmap imc = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String stImg = prefs.getString("imgUser", "");

        if (!stImg.equalsIgnoreCase("")) {

            byte[] data = Base64.decode(stImg, Base64.DEFAULT);
            imc = BitmapFactory.decodeByteArray(data, 0, data.length);

        }

        return imc;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGIN_REQUEST) {

            // After a successful sign-in the flag is checked again: a purchase starts only if no
            // ad-free year is stored. A cancelled or failed sign-in closes the screen.
            if (resultCode == RESULT_OK) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                boolean authenticatedNoAds = prefs.getBoolean("noAdsYear", false);

                if (!authenticatedNoAds) {
                    buyItem();
                } else {
                    finish();
                }

            } else {
                finish();
            }

        } else if (requestCode == RC_REQUEST) {
            // handleActivityResult passes the purchase result to mPurchaseFinishedListener; super
            // is called a second time only when the helper does not handle it.
            if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

}
