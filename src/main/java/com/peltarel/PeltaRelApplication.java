/*
 * Starts process-wide services when the application is created: the base app, Firebase, the shared
 * Firebase manager, the local database singleton built with the app's version code, and crash
 * reporting through Fabric.
 */
package com.peltarel;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import io.fabric.sdk.android.Fabric;

import util.Utils;

public class PeltaRelApplication extends FentazaBaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FirebaseManager.initializeInstance(this);
        DataBaseManagerLocal.initializeInstance(new DatabaseHelperLocal(this, Utils.getVersionCode(this)));
        Fabric.with(this, new Crashlytics());
    }
}
