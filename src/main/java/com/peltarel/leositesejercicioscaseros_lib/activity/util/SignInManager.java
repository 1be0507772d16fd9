/*
 * Signs the user in with Google or Facebook, records which provider was used and the profile
 * fields in the default shared preferences, then registers the user with a SOAP web service and
 * pulls ad-free state and routines. A sign-in activity first calls initFacebook or initGooglePlus
 * (or initGoogleApi), then starts the flow. The Google result goes to handleSignInResult, and a
 * Facebook success goes to successFacebook and then connectToFB. Both paths first commit the
 * provider flags and then call syncStatus, which reads those flags to choose the user type, so the
 * flags must be written before it runs. Profile pictures download in the background into IMG_USER,
 * and sign-out clears preferences through pem and finishes the hosting activity.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;

import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseSignInActivity;
import objects.AccountUser;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

import util.Utils;

public class SignInManager {
    private static final String TAG = "SignInManager";
    /**
     * Request code that signInGPlus passes to startActivityForResult, so the sign-in result
     * returns to the host activity tagged with this value.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int FB_SIGN_IN = 64206;

    /**
     * These starting values are always overwritten in the constructor from string resources, and
     * the namespace and SOAP action end up as the same string.
     */
    private String _urlWS = "http://service.example/services.asmx";
    private String _namespaceWS = "http://namespace.example/";
    private String _soapActionWS = "http://namespace.example/";

    /**
     * Used for preferences and resources. When it is a BaseSignInActivity, it is also the activity
     * that launches the Google intent and is finished or given a result.
     */
    private Context context;
    private GoogleSignInOptions gso;
    /**
     * Built by either initGooglePlus or initGoogleApi, and the later call replaces the earlier
     * client. signInGPlus, signOut, revokeAccess and connectGoogleApiClient dereference it, so one
     * of the init methods must run first.
     */
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;
    /**
     * Handles clearing preferences at logout, the sync date, and the premium and routine requests
     * made after a successful sync.
     */
    private PreferenceExerciseManager pem;

    public SignInManager(Context context) {
        this.context = context;
        pem = new PreferenceExerciseManager(context);
        // The web service is the one the urlWS setting names.
        _urlWS = context.getString(com.peltarel.leositesejercicioscaseros_lib.R.string.urlWS);
        _namespaceWS = _soapActionWS = context.getString(com.peltarel.leositesejercicioscaseros_lib.R.string.urlNamespace);
    }

    /**
     * Must run before any other Facebook SDK use in this class. It initialises the SDK against the
     * stored context and then creates the callback manager.
     */
    public void initFacebook() {
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Requests default sign-in plus the Plus profile scope and email. enableAutoManage ties the
     * client's connection to the activity's lifecycle and reports connection failures to the given
     * listener.
     */
    public void initGooglePlus(FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener listener){
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Plus.SCOPE_PLUS_PROFILE)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(activity , listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();
    }

    /**
     * Reads from gso, which only initGooglePlus sets, so calling this first throws a
     * NullPointerException.
     */
    public Scope[] getScopes(){
      return gso.getScopeArray();
    }

    /**
     * The intent is started only when the context is a BaseSignInActivity; with any other context
     * the call does nothing.
     */
    public void signInGPlus() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        if(context instanceof BaseSignInActivity){
            ((BaseSignInActivity)context).startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    public void connectGoogleApiClient(){
        mGoogleApiClient.connect();
    }

    /**
     * Acts only on a connected client. Preferences are cleared and the activity is finished
     * straight away, without waiting for the sign-out callback, which is empty. On a disconnected
     * client nothing is cleared.
     */
    public void signOut() {
        if(mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<com.google.android.gms.common.api.Status>() {
                        @Override
                        public void onResult(com.google.android.gms.common.api.Status status) {
                        }
                    }
            );
            pem.preferencesLogOut();
            if(context instanceof BaseSignInActivity){
                ((BaseSignInActivity)context).finish();
            }
        }
    }

    /**
     * Same flow as signOut, but it revokes the app's granted access, so the next Google sign-in
     * asks the user for consent again.
     */
    public void revokeAccess() {
        if(mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<com.google.android.gms.common.api.Status>() {
                        @Override
                        public void onResult(com.google.android.gms.common.api.Status status) {
                        }
                    }
            );
            pem.preferencesLogOut();
            if(context instanceof BaseSignInActivity){
                ((BaseSignInActivity)context).finish();
            }
        }
    }


    /**
     * On success, commits the Google flags first (GP true, FB false) so that syncStatus later
     * sends user type "2". If the Plus API is connected, it loads the person asynchronously,
     * builds the AccountUser and syncs. Otherwise it only cancels the dialog. On failure it
     * cancels the dialog and finishes the activity with RESULT_CANCELED.
     */
    public void handleSignInResult(GoogleSignInResult result, final ProgressDialog dialog) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            final GoogleSignInAccount acct = result.getSignInAccount();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(ExerciseConstants.IS_AUTHENTICATED, true);
            editor.putBoolean(ExerciseConstants.IS_AUTHENTICATED_FB, false);
            editor.putBoolean(ExerciseConstants.IS_AUTHENTICATED_GP, true);
            editor.commit();
            // Single-element arrays let the anonymous callback write values into otherwise final
            // locals. Each starts as "", so fields that cannot be read from the person reach the
            // server as empty strings.
            final String[] sGender = {""};
            final String[] sGivenName = {""};
            final String[] sMiddleName = {""};
            final String[] sFamilyName = {""};
            final String[] sNickName = {""};
            final String[] sBirthDay = {""};
            if(mGoogleApiClient.hasConnectedApi(Plus.API)) {
                Plus.PeopleApi.load(mGoogleApiClient, acct.getId()).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
                    @Override
                    public void onResult(@NonNull People.LoadPeopleResult loadPeopleResult) {
                        AccountUser user = new AccountUser();
                        PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
                        if (personBuffer!=null && personBuffer.getCount()> 0) {
                            Person currentUser = personBuffer.get(0);
                            sGivenName[0] = currentUser.getName().getGivenName();
                            sMiddleName[0] = currentUser.getName().getMiddleName();
                            sFamilyName[0] = currentUser.getName().getFamilyName();
                            sNickName[0] = currentUser.getNickname();
                            sBirthDay[0] = currentUser.getBirthday();
                            Log.d(TAG, currentUser.getDisplayName());
                            Log.d(TAG, currentUser.getGender() + "");
                            // Gender code 0 maps to "male" and 1 to "female"; any other value
                            // leaves sGender as "".
                            if(currentUser.getGender() == 0)
                                sGender[0] = "male";
                            else if(currentUser.getGender() == 1)
                                sGender[0] = "female";
                            String userCoverPhotoUrl = currentUser.getImage().getUrl();
                            if(userCoverPhotoUrl != null && !userCoverPhotoUrl.isEmpty()) {
                                // The picture download runs alongside the sync and writes IMG_USER
                                // on its own, whatever the sync result.
                                new DownloadImagePrefTask().execute(userCoverPhotoUrl);
                            }
                        }
                        else {
                            Log.e(TAG, "Error!");
                        }
                        // Released once the person has been read, on both paths.
                        if (personBuffer != null) {
                            personBuffer.release();
                        }

                        // Reached on both the found and not-found branches. With no person, the
                        // account id, display name and email are still sent, and the other fields
                        // are "".
                        user.setUserId(acct.getId());
                        user.setGender(sGender[0]);
                        user.setFullName(acct.getDisplayName());
                        user.setFirstName(sGivenName[0]);
                        user.setMiddleName(sMiddleName[0]);
                        user.setLastName(sFamilyName[0]);
                        user.setUserName(sNickName[0]);
                        user.setEmail(acct.getEmail());
                        user.setBirthDate(sBirthDay[0]);
                        syncStatus(user, dialog);
                    }
                });
            }
            else {
                Log.e(TAG, "Google+ not connected");
                if(dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
            // These run right after the load is queued, before its callback fires, so USER_ID,
            // NAME and EMAIL are stored even when Plus is not connected or the load fails. The
            // editor is reused, and this second commit writes only these three strings.
            editor.putString(ExerciseConstants.USER_ID, acct.getId());
            editor.putString(ExerciseConstants.NAME, acct.getDisplayName());
            editor.putString(ExerciseConstants.EMAIL, acct.getEmail());
            editor.commit();
        } else {
            // Signed out, show unauthenticated UI.
            if(dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            if(context instanceof BaseSignInActivity) {
                BaseSignInActivity activity = (BaseSignInActivity) context;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }

    /**
     * Alternative client without auto-manage, so the caller must call connectGoogleApiClient. On
     * connect it reads the current person, stores the id and name, and syncs without a dialog. The
     * email comes from preferences, so it is "" unless an earlier sign-in stored it.
     */
    public void initGoogleApi(){
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        // Null when no profile is available; then only an error is logged and no
                        // sync happens.
                        Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                        if (person != null) {

                            Log.i(TAG, "--------------------------------");
                            Log.i(TAG, "Display Name: " + person.getDisplayName());
                            Log.i(TAG, "Gender: " + person.getGender());
                            Log.i(TAG, "About Me: " + person.getAboutMe());
                            Log.i(TAG, "Birthday: " + person.getBirthday());
                            Log.i(TAG, "Current Location: " + person.getCurrentLocation());
                            Log.i(TAG, "Language: " + person.getLanguage());

                            AccountUser user = new AccountUser();
                            user.setUserId(person.getId());
                            // With a gender code other than 0 or 1, setGender is never called on
                            // this user.
                            if(person.getGender() == 0)
                                user.setGender("male");
                            else if(person.getGender() == 1)
                                user.setGender("female");
                            user.setFullName(person.getDisplayName());
                            user.setFirstName(person.getName().getGivenName());
                            user.setMiddleName(person.getName().getMiddleName());
                            user.setLastName(person.getName().getFamilyName());
                            user.setUserName(person.getNickname());
                            user.setEmail(settings.getString(ExerciseConstants.EMAIL, ""));
                            user.setBirthDate(person.getBirthday());
                            String userCoverPhotoUrl = person.getImage().getUrl();
                            if(userCoverPhotoUrl != null && !userCoverPhotoUrl.isEmpty()) {
                                new DownloadImagePrefTask().execute(userCoverPhotoUrl);
                            }
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString(ExerciseConstants.USER_ID, person.getId());
                            editor.putString(ExerciseConstants.NAME, person.getDisplayName());

                            editor.commit();

                            // A null dialog makes every dialog check in syncStatus skip.
                            syncStatus(user,null);
                        } else {
                            Log.e(TAG, "Error!");
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Reconnects immediately after any suspension, which triggers onConnected
                        // and therefore another sync.
                        mGoogleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                }).addApi(Plus.API).addScope(new Scope(Scopes.PROFILE)).addScope(new Scope(Scopes.EMAIL)).build();
    }

    /**
     * Runs off the UI thread. It sends the user to createUpdateUserApp and treats the call as
     * successful only when the service echoes back the same user id. On success it stores the sync
     * date and fetches premium state and routines in the background. The raw replies are then
     * handed to pem on the UI thread. A null result cancels the dialog and finishes the activity
     * with RESULT_CANCELED.
     */
    public void syncStatus(AccountUser user, final ProgressDialog dialog) {
        AsyncTask<AccountUser, Void, String[]> task =  new AsyncTask<AccountUser, Void, String[]>() {
            @Override
            protected String[] doInBackground(AccountUser ... args){
                AccountUser user = args[0];
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Reads the flags committed by handleSignInResult or successFacebook. If both are
                // true, Facebook wins.
                boolean isFB = preferences.getBoolean(ExerciseConstants.IS_AUTHENTICATED_FB, false);
                boolean isGPlus = preferences.getBoolean(ExerciseConstants.IS_AUTHENTICATED_GP, false);
                // The array length must equal the number of parameters filled in, indices 0
                // through 12, otherwise the request would contain null entries.
                PropertyInfo[] pi = new PropertyInfo[13];

                String METHOD_NAME = "createUpdateUserApp";

                pi[0] = new PropertyInfo();
                pi[0].setName("userId");
                pi[0].setValue(user.getUserId());
                pi[0].setType(String.class);
                pi[1] = new PropertyInfo();
                pi[1].setName("userTypeId");
                // 1 = Facebook, 2 = Google+
                if(isFB){
                    pi[1].setValue("1");
                }
                else if(isGPlus){
                    pi[1].setValue("2");
                }
                else{
                    pi[1].setValue("");
                }
                pi[1].setType(String.class);
                pi[2] = new PropertyInfo();
                pi[2].setName("userName");
                pi[2].setValue(user.getUserName());
                pi[2].setType(String.class);
                pi[3] = new PropertyInfo();
                pi[3].setName("gender");
                pi[3].setValue(user.getGender());
                pi[3].setType(String.class);
                pi[4] = new PropertyInfo();
                pi[4].setName("fullName");
                pi[4].setValue(user.getFullName());
                pi[4].setType(String.class);
                pi[5] = new PropertyInfo();
                pi[5].setName("firstName");
                pi[5].setValue(user.getFirstName());
                pi[5].setType(String.class);
                pi[6] = new PropertyInfo();
                pi[6].setName("middleName");
                pi[6].setValue(user.getMiddleName());
                pi[6].setType(String.class);
                pi[7] = new PropertyInfo();
                pi[7].setName("lastName");
                pi[7].setValue(user.getLastName());
                pi[7].setType(String.class);
                pi[8] = new PropertyInfo();
                pi[8].setName("email");
                pi[8].setValue(user.getEmail());
                pi[8].setType(String.class);
                pi[9] = new PropertyInfo();
                pi[9].setName("birthDate");
                pi[9].setValue(user.getBirthDate());
                pi[9].setType(String.class);
                pi[10] = new PropertyInfo();
                pi[10].setName("appId");
                pi[10].setValue(String.valueOf(1));
                pi[10].setType(String.class);
                pi[11] = new PropertyInfo();
                pi[11].setName("sParam");
                pi[11].setValue("YOUR_SERVICE_PARAM");
                pi[11].setType(String.class);
                pi[12] = new PropertyInfo();
                pi[12].setName("sVer");
                pi[12].setValue("1");
                pi[12].setType(String.class);

                // If the user id "123" is sent and "123" comes back, the sync succeeds. Any other
                // reply leaves sRet null, which takes the cancel path in onPostExecute.
                String sUserId = Utils.getWebServiceString(_urlWS, _namespaceWS, _soapActionWS, METHOD_NAME, pi);
                String[] sRet = null;
                if(sUserId.equals(user.getUserId())){
                    pem.setDateSyncStatus(new Date(System.currentTimeMillis()));
                    String sNoAdsYear = pem.verifyPremiumInServer(context);
                    String sRoutines = pem.getRoutinesFromServer(context);
                    // The order matters: onPostExecute reads the premium reply at index 0 and the
                    // routines reply at index 1.
                    sRet = new String[]{sNoAdsYear, sRoutines};
                }

                return sRet;
            }

            // Runs on the UI thread, so pem's result handlers and the dialog and activity calls
            // happen there. The dialog is cancelled on both outcomes.
            protected void onPostExecute(String[] response) {
                if(response != null) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    pem.verifyPremiumInServerResult(response[0]);
                    pem.getRoutinesFromServerResult(response[1]);
                }
                else{
                    if(dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    if (context instanceof BaseSignInActivity) {
                        BaseSignInActivity activity = (BaseSignInActivity) context;
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                }
            }
        };
        task.execute(user);
    }

    /**
     * Needs a current access token. It asks /me for the listed fields, stores the id, name and any
     * non-empty email, downloads the picture, and syncs. Without a token it cancels the dialog and
     * finishes with RESULT_CANCELED. When the response object is null, the callback does nothing.
     */
    public void connectToFB(final ProgressDialog dialog) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            AccountUser user = new AccountUser();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = preferences.edit();
                            if(object != null) {
                                String strName = object.optString("name");
                                String strEmail = object.optString("email");
                                String strId = object.optString("id");

                                editor.putString(ExerciseConstants.USER_ID, strId);
                                editor.putString(ExerciseConstants.NAME, strName);
                                // optString returns "" for a missing key. Skipping the write keeps
                                // any email already stored under EMAIL.
                                if(!strEmail.isEmpty()) {
                                    editor.putString(ExerciseConstants.EMAIL, strEmail);
                                }
                                editor.commit();
                                // The picture address is built from the Facebook id alone, so it
                                // can be fetched without extra permissions in this request.
                                String strUrlImg = "https://graph.facebook.com/" + strId + "/picture?type=normal";
                                new DownloadImagePrefTask().execute(strUrlImg);

                                String sUserName = "";
                                // Each optString call yields "" when the key is absent from the
                                // response, so missing fields reach the server as empty strings
                                // rather than null.
                                String sGender = object.optString("gender");
                                String sFullName =object.optString("name");
                                String sFirstName = object.optString("first_name");
                                String sMiddleName = object.optString("middle_name");
                                String sLastName = object.optString("last_name");
                                // Read back after the commit above, so it is either the email just
                                // received or one stored by an earlier sign-in.
                                String sEmail = preferences.getString(ExerciseConstants.EMAIL, "");
                                String sBirthDate = object.optString("birthday");

                                user.setUserId(strId);
                                user.setUserName(sUserName);
                                user.setGender(sGender);
                                user.setFullName(sFullName);
                                user.setFirstName(sFirstName);
                                user.setMiddleName(sMiddleName);
                                user.setLastName(sLastName);
                                user.setEmail(sEmail);
                                user.setBirthDate(sBirthDate);

                                syncStatus(user, dialog);
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Restricts the /me response to these fields.
            parameters.putString("fields", "id,name,email,link");
            request.setParameters(parameters);
            request.executeAsync();

        }
        else {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            if(context instanceof BaseSignInActivity) {
                BaseSignInActivity activity = (BaseSignInActivity) context;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }

    /**
     * Clears preferences first, whether or not a token exists. With a token, it deletes the app's
     * permissions. Only after the server responds does it log out of the LoginManager and finish
     * the activity. Without a token, the activity is not finished.
     */
    public void logOutFB(){
        pem.preferencesLogOut();
        if(AccessToken.getCurrentAccessToken() != null) {
            GraphRequest delPermRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    LoginManager.getInstance().logOut();
                    if (context instanceof BaseSignInActivity) {
                        ((BaseSignInActivity) context).finish();
                    }
                }
            });
            delPermRequest.executeAsync();
        }
    }

    /**
     * Commits FB true and GP false before connectToFB so that syncStatus sends user type "1".
     */
    public void successFacebook(final ProgressDialog dialog) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ExerciseConstants.IS_AUTHENTICATED, true);
        editor.putBoolean(ExerciseConstants.IS_AUTHENTICATED_FB, true);
        editor.putBoolean(ExerciseConstants.IS_AUTHENTICATED_GP, false);
        editor.commit();
        connectToFB(dialog);
    }

    /**
     * Fetches the image at the given address in the background and decodes it to a Bitmap. On the
     * UI thread it compresses it as JPEG at quality 100, Base64-encodes it and stores it under
     * IMG_USER. A failed download returns null and leaves the previously stored picture untouched.
     */
    private class DownloadImagePrefTask extends AsyncTask<String, Void, Bitmap> {

        public DownloadImagePrefTask() {
        }

        protected Bitmap doInBackground(String... ub) {
            String urldisplay = ub[0];
            Bitmap mIcon11 = null;
            InputStream in = null;
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                URL url = new URL(urldisplay);
                URLConnection conn = url.openConnection();
                in = conn.getInputStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            finally {
                // The stream is closed on both the success and failure paths.
                if(in != null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG keeps no alpha channel, so transparent areas are flattened. Base64.DEFAULT
                // inserts line breaks into the stored string.
                result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(ExerciseConstants.IMG_USER, encodedImage);
                editor.commit();
            }
        }
    }
}
