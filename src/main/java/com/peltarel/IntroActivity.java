/*
 * Runs a three-page introduction pager with back and next buttons, then hands off to the home
 * screen or the login screen. The page listener and both click handlers share currentPosition;
 * each one updates it and uses it to pick the button labels, whether the left button is visible,
 * and when to leave. Leaving either way first calls setDemoIntro(false) on the exercise preference
 * helper. It then starts the next activity with flags that clear the task. createAccount is
 * separate and records an anonymous Firebase user in the default shared preferences.
 */
package com.peltarel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltarel.fragments.Intro1Fragment;
import com.peltarel.fragments.Intro2Fragment;
import com.peltarel.fragments.Intro3Fragment;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.google.firebase.auth.FirebaseUser;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class IntroActivity extends AppCompatActivity {
    private PreferenceExerciseManager preferencesExercise;
    private Button leftButton;
    private Button rightButton;
    private View progressBar;
    private ViewPager viewPager;
    private View parent;
    /**
     * Index of the page the buttons act on, kept in step by onPageSelected and by both click
     * handlers; it reaches 3 when the right button is pressed on the last page.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The status bar colour can only be set from Lollipop on, and the flag lets the window
        // draw the bar background so the colour shows; it matches the parent background set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#F7931D"));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        parent = findViewById(R.id.parent);
        parent.setBackgroundColor(Color.parseColor("#F7931D"));
        progressBar = findViewById(R.id.progressBar);
        preferencesExercise = new PreferenceExerciseManager(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        DotsIndicator indicator = findViewById(R.id.dotsIndicator);
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Swipes and setCurrentItem calls both arrive here, so the labels and the left button's
        // visibility follow the page however it was reached.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Page 2 is the last page: its left button becomes skip and its right button sign
                // in, while every other page shows back and next.
                if (position == 2) {
                    leftButton.setText(R.string.button_skip);
                    rightButton.setText(R.string.button_sign_in);
                } else {
                    leftButton.setText(R.string.button_back);
                    rightButton.setText(R.string.button_next);
                }
                if (currentPosition == 0) {
                    leftButton.setVisibility(View.INVISIBLE);
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                }
                // Every case sets the same status bar and background colour, so a page's colour
                // can be changed in its own case.
                switch (position) {
                    case 0: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = IntroActivity.this.getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(Color.parseColor("#F7931D"));
                        }
                        parent.setBackgroundColor(Color.parseColor("#F7931D"));
                        break;
                    }
                    case 1: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = IntroActivity.this.getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(Color.parseColor("#F7931D"));
                        }
                        parent.setBackgroundColor(Color.parseColor("#F7931D"));
                        break;
                    }
                    case 2: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = IntroActivity.this.getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(Color.parseColor("#F7931D"));
                        }
                        parent.setBackgroundColor(Color.parseColor("#F7931D"));
                        break;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        indicator.setViewPager(viewPager);
        leftButton = (Button) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below the last page the labels go back to back and next. On the last page the
                // left button is skip, so it marks the intro as seen and opens Home with the task
                // cleared.
                if (currentPosition < 2) {
                    leftButton.setText(R.string.button_back);
                    rightButton.setText(R.string.button_next);
                } else if (currentPosition == 2) {
                    //Son demo
                    preferencesExercise.setDemoIntro(false);
                    startActivity(new Intent(IntroActivity.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                // From any page past the first it then steps back one page. For example, from page
                // 1 currentPosition becomes 0, the pager shows page 0 and the left button is
                // hidden. This block also runs in the skip case, after Home has been started.
                if (currentPosition > 0) {
                    currentPosition -= 1;
                    viewPager.setCurrentItem(currentPosition);
                    if (currentPosition == 0) {
                        leftButton.setVisibility(View.INVISIBLE);
                    } else {
                        leftButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one page. Pressing sign in on page 2 takes currentPosition to 3,
                // past the three pages, and the check below treats 3 as the signal to leave.
                if (currentPosition < 3) {
                    currentPosition += 1;
                    viewPager.setCurrentItem(currentPosition);
                    if (currentPosition == 0) {
                        leftButton.setVisibility(View.INVISIBLE);
                    } else {
                        leftButton.setVisibility(View.VISIBLE);
                    }
                }
                // Labels are set here straight after the step. At 3 the intro is marked as seen
                // and the login screen opens with the task cleared.
                if (currentPosition == 2) {
                    leftButton.setText(R.string.button_skip);
                    rightButton.setText(R.string.button_sign_in);
                } else if (currentPosition == 3) {
                    //demo
                    preferencesExercise.setDemoIntro(false);
                    startActivity(new Intent(IntroActivity.this, NewLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        });
    }

    /**
     * Marca al usuario como autenticado anonimo y guarda su id de Firebase
     */
    public void createAccount(final FirebaseUser user) {
        // A null user leaves the preferences untouched. Otherwise the anonymous flag and the user
        // id are written in one edit, and apply saves them asynchronously.
        if (user != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isAuthenticatedAnonymous", true);
            editor.putString("firebaseUserId", user.getUid());
            editor.apply();
        }
    }

    /**
     * Supplies the three intro fragments. getItem builds a new fragment on each call and falls
     * back to the first one for any position outside 0 to 2.
     */
    private class IntroPagerAdapter extends FragmentStatePagerAdapter {

        IntroPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Intro1Fragment();
                case 1:
                    return new Intro2Fragment();
                case 2:
                    return new Intro3Fragment();
            }
            return new Intro1Fragment();
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and the activity's checks that treat page 2 as the
            // last.
            return 3;
        }
    }
}
