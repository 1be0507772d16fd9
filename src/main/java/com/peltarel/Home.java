/*
 * Hosts the app's main screen. A navigation drawer's menu swaps fragments into one container, the
 * drawer header shows the signed-in profile or a guest prompt, and the back button returns to home
 * before it exits. onCreate selects the home item right away. The other menu items need
 * configureToolbar to have run first, because only it builds the drawer toggle that they hand
 * their work to. A Firebase auth listener, added in onStart and removed in onStop, signs the user
 * out locally when Firebase has no user but the stored preferences still claim one. Static helpers
 * write routines and exercises to Firestore as chained document writes.
 */
package com.peltarel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import base.BaseActivityAdMob;

import com.peltarel.fragments.HomeFragment;
import com.peltarel.fragments.ResultsFragment;
import com.peltarel.fragments.ShareFragment;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.UtilsExercise;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.fragments.AlarmFragment;
import com.fentaza.exercises.fragments.HelpFragment;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.AuthManager;
import util.SmoothActionBarDrawerToggle;
import util.Utils;

/**
 * Acts as its own drawer item listener, so onBackPressed and refreshHome can call
 * onNavigationItemSelected directly and get the same fragment swap as a tap.
 */
public class Home extends BaseActivityAdMob implements NavigationView.OnNavigationItemSelectedListener {

    private DatabaseHelperExcel db;
    private List<Ejercicio> allExercises = new ArrayList<>();
    private List<Rutina> allRutinas = new ArrayList<>();
    private CircleImageView mImgUser;
    private TextView mTxtUsername, mTxtEmail;
    private DrawerLayout mDrawerLayout;
    private SmoothActionBarDrawerToggle mToggle;
    /**
     * Holds the HomeFragment created for the home item; the other items build their fragment in a
     * local variable instead.
     */
    private Fragment fragment;
    /**
     * True only while the home item is the selected screen; onBackPressed uses it to choose
     * between going home and the double-press exit. About, feedback and settings leave it
     * unchanged, since they open other activities rather than replacing the fragment.
     */
    private boolean isHome = false;
    //Lastpress
    private long lastPress;
    /**
     * One toast made once and reused, so repeated back presses update its text rather than
     * stacking new toasts; onPause cancels it.
     */
    private Toast mToastMessage;
    private PreferenceExerciseManager mPreferenceExerciseManager;
    private FirebaseAuth auth;
    /**
     * Default shared preferences, the same store that configureProfile, getImageUser and the auth
     * listener open again; the feedback item reads userId from it.
     */
    private SharedPreferences settings;
    private NavigationView mNavigationView;
    private FirebaseAuth.AuthStateListener authListener;
    private LinearLayout mLayoutAppChallenge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    //Load App Ids
    int appId = getResources().getInteger(getResources().getIdentifier("appID", "integer", getPackageName()));

    // Fills the application's ad and app-id data at most once per process: while the stored id is
    // still null, all five values are set together from resources and from the appId-indexed
    // offline arrays, before super.onCreate runs.
    if (((FentazaBaseApp) getApplication()).getFbAppId() == null) {
      ((FentazaBaseApp) getApplication()).setAllInitData(getResources().getString(R.string.admobBannerNative), getResources().getString(R.string.adMobAppId), UtilsExercise.adsOfflineArray(appId), UtilsExercise.adsUrlOfflineArray(appId), getResources().getString(R.string.fbAppId));
    }

    //Database
    this.db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));
    settings = PreferenceManager.getDefaultSharedPreferences(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home);
    mNavigationView = findViewById(R.id.nav_view);
    mLayoutAppChallenge = findViewById(R.id.lytAppChallenge);
    // mDrawerLayout must be found before the home item is triggered below, because
    // onNavigationItemSelected closes the drawer at its end.
    mDrawerLayout = findViewById(R.id.drawer_layout);
    mPreferenceExerciseManager = new PreferenceExerciseManager(this);
    mToastMessage = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
    mNavigationView.setNavigationItemSelectedListener(this);
    // Selecting home through the menu runs onNavigationItemSelected with nav_home, which sets
    // isHome and commits a HomeFragment. That branch is the only one that does not use mToggle, so
    // it can run before configureToolbar.
    mNavigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);

    //Header Img User
    View headerView = LayoutInflater.from(this).inflate(R.layout.nav_header, null);
    mNavigationView.addHeaderView(headerView);
    LinearLayout navHeader = headerView.findViewById(R.id.navHeaderLayout);
    navHeader.setBackgroundResource(R.drawable.material_background);
    // mImgUser, mTxtUsername and mTxtEmail come from this header; configureProfile, first called
    // from onResume, fills them.
    mImgUser = headerView.findViewById(R.id.circle_image);
    mTxtUsername = headerView.findViewById(R.id.username);
    mTxtEmail = headerView.findViewById(R.id.email);

    // Tapping the header sends a guest to the login screen and a signed-in user to the profile
    // screen under request code 453; onActivityResult restarts Home when that screen returns
    // RESULT_OK.
    navHeader.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!mPreferenceExerciseManager.isAuthenticated()) {
              Intent intentLogin = new Intent(Home.this, NewLoginActivity.class);
              intentLogin.putExtra("LOGGED", 0);
              startActivity(intentLogin);
            } else {
              Intent intent = new Intent(Home.this, NewProfileActivity.class);
              startActivityForResult(intent, 453);
            }
          }
        });

    // The challenge entry may be absent from the layout, so the listener is set only when the view
    // exists.
    if(mLayoutAppChallenge!=null) {
        mLayoutAppChallenge.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              try {
                  // Launch the challenge app if it is installed, otherwise open its store page
                  Intent intent = getPackageManager().getLaunchIntentForPackage("com.fentaza.exercisechallenge");
                  // When the package is not installed, getLaunchIntentForPackage returns null and
                  // starting it throws, which drops into the store fallback below.
                  startActivity(intent);
              } catch (Exception anfe) {
                  try {
                      // The market: link needs a store app to handle it; without one,
                      // ActivityNotFoundException falls back to the same page as an https link.
                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fentaza.exercisechallenge&referrer=utm_source%3Dejercicioscaseros%26utm_medium%3Dmenu%26utm_campaign%3Dmenu")));
                  } catch (ActivityNotFoundException e) {
                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fentaza.exercisechallenge&referrer=utm_source%3Dejercicioscaseros%26utm_medium%3Dmenu%26utm_campaign%3Dmenu")));
                  }
              }
          }
        });
    }

      //Firebase Auth

      auth = FirebaseAuth.getInstance();

      // Runs on auth changes while registered, but acts only when Firebase has no user and the
      // stored preferences still say the user is authenticated, so the two states are brought back
      // in line.
      authListener = new FirebaseAuth.AuthStateListener() {
      @Override
      public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
          FirebaseUser user = firebaseAuth.getCurrentUser();
          if (user == null && mPreferenceExerciseManager.isAuthenticated()) {

              AuthManager.getInstance(Home.this);

              SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
              SharedPreferences.Editor editor = preferences.edit();

              // The three provider flags are copied into locals before the preferences are
              // cleared, because the clear below erases them and they decide which logout call
              // runs.
              Boolean isAuthenticatedFB = preferences.getBoolean("isAuthenticatedFB", false);
              Boolean isAuthenticatedGPlus = preferences.getBoolean("isAuthenticatedGPlus", false);
              Boolean isAuthenticatedFirebase = preferences.getBoolean("isAuthenticatedFirebase", false);

              // The local database is deleted and every default preference is cleared, including
              // isAuthenticated, so the configureProfile call at the end shows the guest header.
              DataBaseManagerLocal.getDataBaseLocal().deleteDatabase();

              editor.clear();
              editor.apply();

              // At most one logout call runs, chosen in the order of the GPlus, FB and Firebase
              // flags; if none of them was set, no logout call runs.
              if (isAuthenticatedGPlus) {

                  AuthManager.logOutGoogle("Home");

              } else if (isAuthenticatedFB) {

                  AuthManager.logOutFB("Home");

              } else if (isAuthenticatedFirebase) {

                  AuthManager.logOut("Home");

              }

              configureProfile();

          }
      }
    };

  }
   @Override
   public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.nav_home) {
      isHome = true;
      fragment = HomeFragment.newInstance();
      getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    } else if (id == R.id.nav_help) {
      isHome = false;
      // The swap is handed to mToggle.runWhenIdle rather than run at once. mToggle is null until
      // configureToolbar runs, so this branch and every branch below it require that call first.
      mToggle.runWhenIdle(
          new Runnable() {
            @Override
            public void run() {
              // newInstance is called with the title and its return value is dropped; the fragment
              // is then taken from ShareFragment.getInstance and given the help content as its
              // inner fragment.
              ShareFragment.newInstance(getString(R.string.help));
              ShareFragment fragmentShared = ShareFragment.getInstance();
              fragmentShared.setFragment(HelpFragment.newInstance(getString(R.string.rulesDesc)));
              getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.container, fragmentShared)
                  .commit();
            }
          });

    } else if (id == R.id.nav_result) {

      // Results need a signed-in user. A guest is sent to login, isHome is left as it was, and
      // returning false keeps the item from being shown as selected.
      if (!mPreferenceExerciseManager.isAuthenticated()) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        startActivity(new Intent(this, NewLoginActivity.class));
        return false;
      }

      isHome = false;
      mToggle.runWhenIdle(
          new Runnable() {
            @Override
            public void run() {
              ShareFragment.newInstance(getString(R.string.results));
              ShareFragment fragmentShared = ShareFragment.getInstance();
              fragmentShared.setFragment(ResultsFragment.newInstance());
              getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.container, fragmentShared)
                  .commit();
            }
          });

    } else if (id == R.id.nav_alarm) {
      isHome = false;
      mToggle.runWhenIdle(
          new Runnable() {
            @Override
            public void run() {
              ShareFragment.newInstance(getString(R.string.alarm));
              ShareFragment fragmentShared = ShareFragment.getInstance();
              fragmentShared.setFragment(AlarmFragment.newInstance(getString(R.string.defaulAlarmName)));
              getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.container, fragmentShared)
                  .commit();
            }
          });

    } else if (id == R.id.nav_about) {
      // About leaves isHome unchanged, since it opens an activity over this one.
      mToggle.runWhenIdle(
          new Runnable() {
            @Override
            public void run() {
              showAboutUs();
            }
          });
    } else if (id == R.id.nav_feedback) {
      mToggle.runWhenIdle(
          new Runnable() {
            @Override
            public void run() {
              // The stored userId is passed to Utils.sendEmail as the user's address, or an empty
              // string when none is stored; the chooser lets the user pick the mail app.
              String userEmail = settings.getString("userId", "");
              startActivity(
                  Intent.createChooser(
                      Utils.sendEmail(getApplicationContext(), userEmail),
                      getString(R.string.send_email_using)));
            }
          });
    } else if (id == R.id.nav_settings) {
      mToggle.runWhenIdle(
          new Runnable() {
            @Override
            public void run() {
              // Request code 1 marks settings; onActivityResult does nothing for it.
              startActivityForResult(new Intent(Home.this, PreferenceActivity.class), 1);
            }
          });
    }

    // Reached by every branch except the guest results path, which closes the drawer itself before
    // returning false.
    mDrawerLayout.closeDrawer(GravityCompat.START);
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the exit toast once the screen leaves the foreground.
    mToastMessage.cancel();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes the header each time the screen returns, which picks up a login or profile change
    // made in another activity.
    configureProfile();
  }

  /**
   * Called with the toolbar once it exists; until then mToggle is null and only the home menu item
   * can be handled.
   */
  public void configureToolbar(Toolbar toolbar) {

    mToggle = new SmoothActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer);
    // The toggle listens to drawer slides, and syncState matches its icon to whether the drawer is
    // currently open.
    mDrawerLayout.setDrawerListener(mToggle);
    mToggle.syncState();
    toolbar.setTitle(R.string.title_home);
  }

  private void configureProfile() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // isAuthenticated in the default preferences decides which header is shown; the auth listener
    // clears it when it signs the user out.
    if (preferences.getBoolean("isAuthenticated", false)) {
      mTxtUsername.setText(preferences.getString("name", ""));
      mTxtEmail.setText(preferences.getString("email", ""));
      // Set explicitly to plain white, because the guest branch switches this same view to bold
      // accent.
      mTxtEmail.setTypeface(null, Typeface.NORMAL);
      mTxtEmail.setTextColor(Color.WHITE);
      // Falls back to the generic account icon when no image is stored or the stored one cannot be
      // decoded.
      Bitmap imgUser = getImageUser();

      if (imgUser != null) {
        mImgUser.setImageBitmap(imgUser);
      } else {
        mImgUser.setImageResource(R.drawable.ic_account);
      }

    } else {

      mTxtUsername.setText(R.string.guest);
      // As a guest the email line becomes a bold, accent-coloured login prompt, matching the
      // header click that opens login.
      mTxtEmail.setText(R.string.login);
      mTxtEmail.setTypeface(null, Typeface.BOLD);
      mTxtEmail.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
      mImgUser.setImageResource(R.drawable.ic_account);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1) {
      // Nothing to do when returning from settings
    } else if (requestCode == 453) {
      // On RESULT_OK from the profile screen, Home is finished and a new one is started, so all
      // its state is rebuilt; other result codes leave the screen as it is.
      if (resultCode == RESULT_OK) {
        finish();
        startActivity(new Intent(this, Home.class));
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
      mDrawerLayout.closeDrawer(GravityCompat.START);
    } else {
      // Off home, back returns to the first menu item, the same step refreshHome takes, rather
      // than leaving the app.
      if (!isHome) {
        mNavigationView.getMenu().getItem(0).setChecked(true);
        onNavigationItemSelected(mNavigationView.getMenu().getItem(0));
      } else {
        mToastMessage.setText(R.string.backPress);
        long currentTime = System.currentTimeMillis();
        // Exit needs two presses within 5000 ms. With a toast shown at 10,000 ms, a press at
        // 13,000 gives 3,000, so super finishes; a press at 16,000 instead gives 6,000, shows the
        // toast again and moves lastPress to 16,000.
        if (currentTime - lastPress > 5000) {
          mToastMessage.show();
          lastPress = currentTime;
        } else {
          super.onBackPressed();
        }
      }
    }
  }

  public void showAboutUs() {
    Intent aboutUsIntent = new Intent(this, AboutUs.class);
    startActivity(aboutUsIntent);
  }

  public Bitmap getImageUser() {

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    Bitmap bitmap = null;
    // The image is stored as a Base64 string under imgUser; an empty value means none and yields
    // null.
    String imgUser = preferences.getString("imgUser", "");
    if (!imgUser.equalsIgnoreCase("")) {
      byte[] decodedString = Base64.decode(imgUser, Base64.DEFAULT);
      // decodeByteArray returns null for bytes it cannot read as an image, so callers get null in
      // that case too.
      bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
    return bitmap;
  }

  /**
   * Public way back to the home fragment: checks item 0 and runs the same handler a tap would.
   */
  public void refreshHome() {
    mNavigationView.getMenu().getItem(0).setChecked(true);
    onNavigationItemSelected(mNavigationView.getMenu().getItem(0));
  }

  @Override
  public void onStart() {
    super.onStart();
    // Firebase calls the listener when it is added as well as on later changes, so each start
    // re-checks the stored login against Firebase.
    auth.addAuthStateListener(authListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Removal here pairs with onStart, so the listener does not run while the activity is stopped.
    if (authListener != null) {
      auth.removeAuthStateListener(authListener);
    }
  }

  /**
   * Writes one routine under document id lvl: its shared fields first, then its English, Spanish
   * and Portuguese name and description under lang/{code}/workout. Each write starts only after
   * the one before succeeds, so a failure is logged and ends the chain.
   */
  public static void saveRutinaFirestore(Rutina rut, final int lvl, int typeWorkout) {

    ArrayList<String> exercises = new ArrayList<>();
    for (ExerciseRutina exerciseRutina : rut.getExerciseRutinas()) {
        // Each exercise becomes an "id,seconds,0" string in routine order; id 12 lasting 30
        // seconds is stored as 12,30,0.
        exercises.add(exerciseRutina.getId()+","+exerciseRutina.getDurationSeconds()+",0");
    }

    // times and type come from the routine and the argument, while ver, locked and level hold the
    // same fixed values on every write.
    Map<String, Object> workOutNat = new HashMap<>();
    workOutNat.put("times", rut.getTimes());
    workOutNat.put("type", typeWorkout);
    workOutNat.put("ver", 1);
    workOutNat.put("exercises", exercises);
    workOutNat.put("locked", true);
    workOutNat.put("level", "1,2,3");

    Map<String, Object> workOutNatES = new HashMap<>();
    workOutNatES.put("desc", rut.getDescription());
    workOutNatES.put("name", rut.getName());
    workOutNatES.put("ver", 1);

    Map<String, Object> workOutNatEN = new HashMap<>();
    workOutNatEN.put("desc", rut.getDescription_en());
    workOutNatEN.put("name", rut.getName_en());
    workOutNatEN.put("ver", 1);

    Map<String, Object> workOutNatPT = new HashMap<>();
    workOutNatPT.put("desc", rut.getDescription_pt());
    workOutNatPT.put("name", rut.getName_pt());
    workOutNatPT.put("ver", 1);

    final FirebaseFirestore db = FirebaseFirestore.getInstance();

        // set without merge replaces the whole document, so any fields already stored there but
        // absent from the map are dropped.
        db.collection("workout").document(String.valueOf(lvl))
                .set(workOutNat)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                   @Override
                   public void onSuccess(Void aVoid) {

                       db.collection("lang").document("en").collection("workout").document(String.valueOf(lvl))
                           .set(workOutNatEN)
                           .addOnSuccessListener(new OnSuccessListener<Void>() {
                             @Override
                             public void onSuccess(Void aVoid) {

                                 db.collection("lang").document("es").collection("workout").document(String.valueOf(lvl))
                                         .set(workOutNatES)
                                         .addOnSuccessListener(new OnSuccessListener<Void>() {
                                             @Override
                                             public void onSuccess(Void aVoid) {

                                                 db.collection("lang").document("pt").collection("workout").document(String.valueOf(lvl))
                                                         .set(workOutNatPT)
                                                         .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                             // The last write in the chain has nothing left to
                                                             // trigger, so success does nothing.
                                                             @Override
                                                             public void onSuccess(Void aVoid) {

                                                             }
                                                         })
                                                         .addOnFailureListener(new OnFailureListener() {
                                                             @Override
                                                             public void onFailure(@NonNull Exception e) {

                                                                 Log.e("Home", "Firestore write failed", e);
                                                             }
                                                         });
                                             }
                                         })
                                         .addOnFailureListener(new OnFailureListener() {
                                             @Override
                                             public void onFailure(@NonNull Exception e) {

                                                 Log.e("Home", "Firestore write failed", e);
                                             }
                                         });
                             }
                           })
                           .addOnFailureListener(new OnFailureListener() {
                             @Override
                             public void onFailure(@NonNull Exception e) {

                                 Log.e("Home", "Firestore write failed", e);
                             }
                           });
                       }
                })
                   .addOnFailureListener(new OnFailureListener() {
                       @Override
                       public void onFailure(@NonNull Exception e) {
                           Log.e("Home", "Firestore write failed", e);
                       }
                   });
  }

    /**
     * Writes one document, workout/{workout}/exercises/{id}, holding only the duration. A failure
     * is logged.
     */
    public static void saveExercisesFirestore(ExerciseRutina ej, final int workout) {

        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        Map<String, Object> workout_exercise = new HashMap<>();
        workout_exercise.put("time", ej.getDurationSeconds());

        // set without merge replaces whatever document already exists at this path.
        db.collection("workout").document(String.valueOf(workout)).collection("exercises").document(String.valueOf(ej.getId()))
                .set(workout_exercise)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("Home", "Firestore write failed", e);
                    }
                });
    }

    /**
     * Writes one exercise: its shared fields to exercise/{id}, then Spanish, English and
     * Portuguese text under lang/{code}/exercise, each write only after the one before succeeds. A
     * failure is logged and ends the chain. The listeners can use ej because it is never
     * reassigned.
     */
    public static void saveExerciseFirestore(Ejercicio ej) {

        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        Map<String, Object> data = new HashMap<>();
        // change, type and ver are fixed on every write; only muscle comes from the exercise.
        data.put("change", 0);
        data.put("type", 1);
        data.put("ver", 1);
        data.put("muscle", ej.getMuscle());

        Map<String, Object> esName = new HashMap<>();
        esName.put("desc", ej.getDescription());
        esName.put("name", ej.getName());
        esName.put("ver", 1);

        Map<String, Object> enName = new HashMap<>();
        enName.put("desc", ej.getDescription_en());
        enName.put("name", ej.getName_en());
        enName.put("ver", 1);

        Map<String, Object> ptName = new HashMap<>();
        ptName.put("desc", ej.getDescription_pt());
        ptName.put("name", ej.getName_pt());
        ptName.put("ver", 1);

        db.collection("exercise").document(String.valueOf(ej.getId()))
                .set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        db.collection("lang").document("es").collection("exercise").document(String.valueOf(ej.getId()))
                                .set(esName)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        db.collection("lang").document("en").collection("exercise").document(String.valueOf(ej.getId()))
                                                .set(enName)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        db.collection("lang").document("pt").collection("exercise").document(String.valueOf(ej.getId()))
                                                                .set(ptName)
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {

                                                                    }
                                                                })
                                                                .addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {

                                                                        Log.e("Home", "Firestore write failed", e);
                                                                    }
                                                                });
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {

                                                        Log.e("Home", "Firestore write failed", e);
                                                    }
                                                });
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.e("Home", "Firestore write failed", e);
                                    }
                                });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("Home", "Firestore write failed", e);
                    }
                });
    }
}
