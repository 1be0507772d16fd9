/*
 * Shows the help screen. On creation it fills the app-wide ad data if that has not been done yet
 * and applies the user's saved language. It then inflates the layout, picks one of two toolbars by
 * API level and loads an ad into the main layout.
 */
package com.peltarel;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import base.BaseActivityAdMob;

import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.io.Serializable;
import java.util.Locale;

/**
 * Clase de ayuda de la aplicación.
 */
public class HelpActivity extends BaseActivityAdMob implements Serializable {

    /**
     * Toolbar de la Activity
     */
    private Toolbar toolbar;

    /**
     * Método principal de la Actividad
     * @param savedInstanceState Estado guardado de la actividad
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The ad data is filled only once per process: a null id means setAllInitData has not run
        // yet.
        if (((FentazaBaseApp) getApplication()).getFbAppId() == null) {

            FentazaBaseApp _appContext = (FentazaBaseApp) getApplication();

            // Rellenamos los datos de los recursos para la publicidad nativa
            _appContext.setAllInitData(this.getResources().getString(R.string.admobBannerNative), "", R.drawable.ad1, R.drawable.ad2, R.drawable.ad3, this.getResources().getString(R.string.fbAppId));

        }

        // The locale is changed before super.onCreate and setContentView so the inflated layout
        // resolves strings in the chosen language. "language_list" falls back to the device
        // language when nothing is saved.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = new Locale(settings.getString("language_list", Locale.getDefault().getLanguage()));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        // From Lollipop on, the elevation-capable toolbar is used and the separate shadow view is
        // hidden. Older versions keep the shadow view under the pre-Lollipop toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar = (Toolbar)findViewById(R.id.toolbarLollipop);
            findViewById(R.id.toolbarPreLollipop).setVisibility(View.GONE);
            findViewById(R.id.shadowView).setVisibility(View.GONE);
        } else {
            toolbar = (Toolbar)findViewById(R.id.toolbarPreLollipop);
            findViewById(R.id.toolbarLollipop).setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The navigation arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });

        getSupportActionBar().setTitle(R.string.help);

        // lytFrgMain must be a LinearLayout in activity_help or this cast fails.
        loadAd((LinearLayout)findViewById(R.id.lytFrgMain));

    }

}
