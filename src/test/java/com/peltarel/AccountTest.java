/*
 * Drives the account screens end to end under Robolectric: login, profile units and fields,
 * settings entries, sync at start, the catalogue upload and the old sign-in screen. Most steps are
 * a click followed by idle(), because results wait on the main looper. Server state is read back
 * through server(). Each test starts as a guest with whatever it writes into the default
 * preferences.
 */
package com.peltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private SharedPreferences prefs;
    private PreferenceExerciseManager pem;
    private DatabaseHelperLocal local;

    @Before
    public void setUp() {
        // Background work runs at once; its answer waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        pem = new PreferenceExerciseManager(RuntimeEnvironment.getApplication());
        // The app's local database singleton, used both to wipe stored data and to inspect what
        // the screens wrote.
        local = DataBaseManagerLocal.getDataBaseLocal();
        // Signing out here makes every test start as a guest unless it calls signedIn.
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A signed-in e-mail user, as the login leaves it; returns the uid. */
    private String signedIn(String email) {
        // getResult is read at once, so the creation task must already be complete. The fixed
        // password is the one the login test types later.
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").getResult().getUser().getUid();
        // commit, not apply, so the values are written before the screen under test reads them.
        prefs.edit().putBoolean("isAuthenticated", true).putString("email", email).commit();
        return uid;
    }

    private static Object server(String path) {
        // A one-element array lets the anonymous listener hand the value back. The unread marker
        // stays if the callback never comes, so the caller's assertion fails visibly.
        Object[] value = {"unread"};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs the main looper so the single-value callback has arrived before the value is
        // returned.
        idle();
        return value[0];
    }

    private static WeightItem weight(int sync) {
        WeightItem w = new WeightItem();
        // A random uuid keeps items apart. The tests pass 0 for an item kept only locally and 1
        // for one already sent.
        w.setUuid(UUID.randomUUID().toString());
        w.setDate("2026-12-01");
        w.setWeight(70f);
        w.setSync(sync);
        return w;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void pickUnit(Dialog d, int wrapper, int unit) {
        // The wrapper's click opens a popup. Its listener is then called with the item, as a tap
        // on that item would.
        d.findViewById(wrapper).performClick();
        PopupMenu pop = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(pop).getOnMenuItemClickListener().onMenuItemClick(pop.getMenu().findItem(unit));
    }

    // A guest signs in from the drawer header; the user's server data reach the local store.
    @Test
    public void loginFromHeaderLoadsTheUsersDataAndCloses() {
        String uid = signedIn("login@test.com");
        WeightItem w = weight(0);
        FirebaseManager.saveWeight(w);
        Training t = new Training();
        t.setUuid("t1");
        t.setDate("2026-12-01 10:00");
        t.setTime(600);
        FirebaseManager.saveTraining(t);
        idle();
        // The weight and training were written while signed in. The session, preferences and local
        // database are now wiped, so the server holds the only copy.
        FirebaseAuth.getInstance().signOut();
        prefs.edit().clear().commit();
        local.deleteDatabase();

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // For a guest, the drawer header's click is what starts login.
        home.findViewById(R.id.navHeaderLayout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), intent.getComponent().getClassName());

        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
        TextView error = a.findViewById(R.id.loginError);
        ((EditText) a.findViewById(R.id.emailEditText)).setText("login@test.com");
        // Only the e-mail is filled, so the empty-field message shows before any request is made.
        a.findViewById(R.id.btnSignIn).performClick();
        assertEquals(a.getString(R.string.message_empty), error.getText().toString());
        ((EditText) a.findViewById(R.id.passwordEditText)).setText("wrong1");
        a.findViewById(R.id.btnSignIn).performClick();
        idle();
        // A wrong password leaves the user a guest and shows the refusal text.
        assertEquals(a.getString(R.string.login_refused), error.getText().toString());
        assertFalse(pem.isAuthenticated());

        ((EditText) a.findViewById(R.id.passwordEditText)).setText("secret1");
        a.findViewById(R.id.btnSignIn).performClick();
        idle();
        // After the right password, the uid, the e-mail and the server's weight and training are
        // all stored locally, and the screen returns RESULT_OK.
        assertTrue(pem.isAuthenticated());
        assertEquals("login@test.com", prefs.getString("email", ""));
        assertEquals(uid, prefs.getString("userId", ""));
        assertEquals(w.getUuid(), local.getWeights().get(0).getUuid());
        assertEquals("t1", local.getTrainingByDate().get(0).getUuid());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    // The unit conversions: values are shown in the chosen unit and kept in kg and cm.
    @Test
    public void profileConvertsWeightAndHeightUnits() {
        String uid = signedIn("units@test.com");
        pem.setKg(true);
        pem.setWeight(70f);
        pem.setHeight(180f);
        NewProfileActivity a = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
        assertEquals("70,0 kg", ((TextView) a.findViewById(R.id.typeView)).getText().toString());

        a.findViewById(R.id.wrapperType).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        pickUnit(d, R.id.wrapperWeightDialog, R.id.lb);
        // 70 kg shown in pounds: 70 × 2.2046 ≈ 154.32, which one decimal turns into 154,3.
        assertEquals("154,3", text(d, R.id.weightEditText));
        assertEquals("lb", text(d, R.id.headerWeight));
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        // Accepting stores the shown 154.3 back in kg: 154.3 / 2.2046 ≈ 69.99, so the round trip
        // loses about 0.01 kg. The server receives the same value.
        assertEquals(69.99f, pem.getWeight(), 0.01f);
        assertFalse(pem.isKG());
        assertEquals("154,3 lb", ((TextView) a.findViewById(R.id.typeView)).getText().toString());
        assertEquals(69.99, ((Number) server("users/" + uid + "/profile/weight")).doubleValue(), 0.01);

        a.findViewById(R.id.wrapperType2).performClick();
        d = ShadowDialog.getLatestDialog();
        // Once pounds are chosen, the height dialog opens in inches without a pick: 180 / 2.54 ≈
        // 70.87.
        assertEquals("70,87", text(d, R.id.heightEditText));
        ((EditText) d.findViewById(R.id.heightEditText)).setText("70");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 70 in × 2.54 = 177.8 cm. No idle() comes before this check, so the height is stored at
        // once on accept.
        assertEquals(177.8f, pem.getHeight(), 0.01f);
        assertEquals("70,0 in", ((TextView) a.findViewById(R.id.typeView2)).getText().toString());
    }

    // The dialogs keep an empty or unreadable value out and stay open.
    @Test
    public void profileDialogsRejectEmptyAndInvalidInput() {
        NewProfileActivity a = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
        // Each row holds the view that opens the dialog, its unit wrapper, the unit item to pick
        // and the value field.
        int[][] dialogs = {{R.id.wrapperType, R.id.wrapperWeightDialog, R.id.kg, R.id.weightEditText},
                {R.id.wrapperType2, R.id.wrapperHeightDialog, R.id.cm, R.id.heightEditText}};
        for (int[] ids : dialogs) {
            a.findViewById(ids[0]).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(a.getString(R.string.message_empty), text(d, R.id.error));
            // The text written after a unit switch is not parsed while typing, only on accept.
            pickUnit(d, ids[1], ids[2]);
            ((EditText) d.findViewById(ids[3])).setText("abc");
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(a.getString(R.string.message_num_valid), text(d, R.id.error));
            // The dialog stays open after an unreadable value, and neither value reaches the
            // preferences.
            assertTrue(d.isShowing());
        }
        assertEquals(0f, pem.getWeight(), 0f);
        assertEquals(0f, pem.getHeight(), 0f);
    }

    // Birthday, gender and name are kept and sent; logout ends the session.
    @Test
    public void profileKeepsBirthdayGenderNameThenLogsOut() {
        String uid = signedIn("profile@test.com");
        // A local weight is stored first so the logout can be seen to empty the local database.
        local.addWeight(weight(1));
        NewProfileActivity a = Robolectric.buildActivity(NewProfileActivity.class).setup().get();
        // The female choice is stored as gender 2.
        a.findViewById(R.id.tvFemale).performClick();
        a.findViewById(R.id.wrapperType4).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and shows as 05 in the stored
        // day-month-year text.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.txtProfileName).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.nameEditText)).setText("Ana B");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A single idle delivers the three server writes before they are read back.
        idle();
        assertEquals(2, pem.getGender());
        assertEquals("17-05-1990", pem.getBirthday());
        assertEquals("17-05-1990", ((TextView) a.findViewById(R.id.typeView4)).getText().toString());
        assertEquals("Ana B", ((TextView) a.findViewById(R.id.txtProfileName)).getText().toString());
        assertEquals(2, ((Number) server("users/" + uid + "/profile/gender")).intValue());
        assertEquals("17-05-1990", server("users/" + uid + "/profile/birthday"));
        assertEquals("Ana B", server("users/" + uid + "/profile/name"));

        a.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the logout question signs out of Firebase, clears the preference flag and the
        // local weights, and finishes the screen with RESULT_OK.
        idle();
        assertFalse(pem.isAuthenticated());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(local.getWeights().isEmpty());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    // Settings offer sign-in to a guest, the session entry to a signed-in user.
    @Test
    public void settingsShowTheEntryForEachState() {
        PreferenceActivity guest = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        PreferenceFragment f = (PreferenceFragment) guest.getFragmentManager().findFragmentById(R.id.frmPreferences);
        // A guest has no session entry. The isAuthenticated preference is shown as the login entry
        // instead.
        assertNull(f.findPreference("authSesion"));
        assertNotNull(f.findPreference("tts_routine"));
        Preference login = f.findPreference("isAuthenticated");
        assertEquals(guest.getString(R.string.login), login.getSummary().toString());
        // The click listener is called directly, as a tap on the entry would.
        login.getOnPreferenceClickListener().onPreferenceClick(login);
        Intent started = shadowOf(guest).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), started.getComponent().getClassName());

        prefs.edit().putBoolean("isAuthenticated", true).commit();
        // A second activity is built after the flag changes. Its list has the session entry in
        // place of login, and that entry opens the profile.
        PreferenceActivity user = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        f = (PreferenceFragment) user.getFragmentManager().findFragmentById(R.id.frmPreferences);
        assertNull(f.findPreference("isAuthenticated"));
        Preference session = f.findPreference("authSesion");
        session.getOnPreferenceClickListener().onPreferenceClick(session);
        assertEquals(NewProfileActivity.class.getName(),
                shadowOf(user).getNextStartedActivity().getComponent().getClassName());
    }

    // What was changed offline is sent, and pending deletes done, by the next start.
    @Test
    public void nextStartSendsUnsyncedDataAndPendingDeletes() {
        String uid = signedIn("sync@test.com");
        WeightItem gone = weight(1);
        FirebaseManager.saveWeight(gone);
        idle();
        // gone is on the server and is then kept locally, marked for deletion. offline exists only
        // locally and is unsynced.
        gone.setPendingDelete(1);
        local.addWeight(gone);
        WeightItem offline = weight(0);
        local.addWeight(offline);

        // create alone, without start or resume, is enough for the splash to send and delete. idle
        // then delivers the server work.
        Robolectric.buildActivity(Splash.class).create();
        idle();
        // The server map keyed by uuid now has the offline item and no longer has the deleted one,
        // and both local queues end empty.
        assertNotNull(((Map<?, ?>) server("users/" + uid + "/weights")).get(offline.getUuid()));
        assertNull(((Map<?, ?>) server("users/" + uid + "/weights")).get(gone.getUuid()));
        assertTrue(local.getWeightUnSync().isEmpty());
        assertTrue(local.getWeightPendingDelete().isEmpty());
    }

    // The catalogue upload writes every document of the chain.
    @Test
    public void catalogueUploadWritesRoutineAndExerciseDocuments() {
        Rutina rut = new Rutina();
        rut.setName_pt("Pernas");
        rut.setExerciseRutinas(Arrays.asList(new ExerciseRutina(12, 30), new ExerciseRutina(4, 45)));
        // Routine 5 is saved with type 2. Its document lists each exercise as id, time and a
        // trailing 0 joined by commas (12 and 30 give 12,30,0), and its Portuguese name goes under
        // lang/pt.
        Home.saveRutinaFirestore(rut, 5, 2);
        Ejercicio ej = new Ejercicio();
        ej.setId(12);
        ej.setName_pt("Agachamento");
        Home.saveExerciseFirestore(ej);
        // The per-exercise subdocument of routine 5 keeps the time, here 30 for exercise 12.
        Home.saveExercisesFirestore(new ExerciseRutina(12, 30), 5);
        idle();

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The task result is read at once, so each get must already be complete after the idle
        // above.
        Map<String, Object> workout = db.document("workout/5").get().getResult().getData();
        assertEquals(Arrays.asList("12,30,0", "4,45,0"), workout.get("exercises"));
        assertEquals(2, workout.get("type"));
        assertEquals("Pernas", db.document("lang/pt/workout/5").get().getResult().get("name"));
        assertEquals("Agachamento", db.document("lang/pt/exercise/12").get().getResult().get("name"));
        assertEquals(30, db.document("workout/5/exercises/12").get().getResult().get("time"));
    }

    // The old sign-in screen's buttons start the Facebook and Google sign-in, or the logout
    // question shows when LOGGED != 0.
    @Test
    public void oldSignInScreenShowsButtonsOrLogoutDialog() {
        Robolectric.buildContentProvider(FacebookInitProvider.class).create(); // as the platform does
        // LOGGED 0 shows the provider buttons, and each tap starts that provider's sign-in
        // activity.
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class,
                new Intent().putExtra("LOGGED", 0)).setup().get();
        a.findViewById(R.id.sign_in_fb_button).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) a.findViewById(R.id.sign_in_go_button)).getChildAt(0).performClick(); // the button inside
        assertEquals(SignInHubActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnClose).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        prefs.edit().putBoolean("isAuthenticated", true).commit();
        SignInActivity out = Robolectric.buildActivity(SignInActivity.class,
                new Intent().putExtra("LOGGED", 1)).setup().get();
        // Every shown AlertDialog gets its positive button pressed, so the logout question is
        // answered without having to single it out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        idle();
        assertFalse(pem.isAuthenticated());
        assertTrue(out.isFinishing());
    }
}
