/*
 * Static helpers for layout and connectivity that keep no state.
 */
package com.fentaza.exercises.objects;

import android.content.Context;
import android.content.res.TypedArray;

import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

/**
 * Toolbar height and the "online" check (the connectivity manager's active network).
 */
public class Utils {

    public static int getToolbarHeight(Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        // Resolves the theme's action bar size in pixels, or 0 if the theme doesn't define it.
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        // A TypedArray must be recycled after use.
        styledAttributes.recycle();
        return toolbarHeight;
    }

    public static boolean hasActiveInternetConnection() {
        FentazaBaseApp app = FentazaBaseApp.getInstance();
        // Before the application exists, this reports offline rather than failing.
        return app != null && new util.Utils(app).bNetwork;
    }
}
