/*
 * Holds one task while the start drawer is visible and runs it from the close callback. When the
 * drawer is already out of sight, it runs the task at once.
 */
package util;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer toggle that holds a task until the drawer has closed, so a screen change does not stutter
 * the closing animation.
 */
public class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {
    private final DrawerLayout mDrawerLayout;
    /**
     * Holds at most one pending task. A second runWhenIdle while the drawer is visible replaces
     * the first, and the first then never runs.
     */
    private Runnable runnable;

    public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                       int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Runs the task once the drawer has closed, or at once when it is already closed.
     */
    public void runWhenIdle(Runnable runnable) {
        // isDrawerVisible is true while any part of the drawer shows, so a task handed in during
        // the closing slide waits for the close callback.
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            this.runnable = runnable;
        } else {
            runnable.run();
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        if (runnable != null) {
            // The field is cleared before the task runs. A task that calls runWhenIdle again is
            // therefore not wiped out, and the same task never runs twice.
            Runnable task = runnable;
            runnable = null;
            task.run();
        }
    }
}
