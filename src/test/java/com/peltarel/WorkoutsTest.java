/*
 * Drives the workout screens end to end under Robolectric: lists that ActivityFragment opens by
 * TYPE, a routine's detail screen, the exercise player with its rest and exercise timers and
 * speech, the end-of-routine dialogs, and the editing of a user's own routine. Each test starts
 * from the catalogue database that setUp builds and a stored weight of 70. Time moves only through
 * idle on the main looper, so every timer assertion rests on those simulated seconds. Shared
 * helpers build list intents, click list rows and return the activity each click started, and
 * start the player with its speech engine reported ready.
 */
package com.peltarel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.objects.Exercise;
import com.fentaza.exercises.objects.Routine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import util.Utils;

@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {

    /**
     * Application context from Robolectric, reused for intents, string lookups, preferences and
     * the database helper.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database is built with the app's version code before any screen opens; the row
        // counts, titles and ids asserted below come from its contents.
        DatabaseHelperExcel db = new DatabaseHelperExcel(app, Utils.getVersionCode(app));
        db.createDataBase(); // as Splash does
        db.close();
        // The calorie value asserted in the player test depends on this weight.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putFloat("weight", 70f).commit();
    }

    /**
     * Sets the preference the screens read at click time, so buttons that send a signed-out user
     * to NewLoginActivity open the editor instead.
     */
    private void signIn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isAuthenticated", true).commit();
    }

    /**
     * Callers add the target class themselves; as the tests use it, TYPE 2 lists routines, 1
     * exercises and 4 warm-ups.
     */
    private static Intent list(int type, boolean own) {
        return new Intent().putExtra("TYPE", type).putExtra("OWN_ROUTINE", own);
    }

    private static void idle(int seconds) {
        // Runs every posted or delayed main-looper task that falls due within the given seconds;
        // the player's timers advance through this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the player and, as a device's speech engine does, reports the engine ready. */
    private static ExerciseDetailActivity player(Intent run) {
        ExerciseDetailActivity player = Robolectric.buildActivity(ExerciseDetailActivity.class, run).setup().get();
        // Marks the default locale available, so any language check the player makes on the engine
        // finds it supported.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return player;
    }

    /**
     * Clicks a row by position with no view and id 0, then returns and consumes the intent that
     * the click started, or null if it started none.
     */
    private static Intent click(android.app.Activity a, int listId, int position) {
        ListView lv = a.findViewById(listId);
        lv.performItemClick(null, position, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOpenRoutinesExercisesAndNewRoutineByUser() {
        ActivityFragment workouts = Robolectric.buildActivity(ActivityFragment.class,
                list(2, false).setClass(app, ActivityFragment.class)).setup().get();
        // A signed-out user sees two routines here, and the new-routine button is hidden.
        assertEquals(2, ((ListView) workouts.findViewById(R.id.listItems)).getCount());
        assertEquals(View.GONE, workouts.findViewById(R.id.btnNewRoutine).getVisibility());
        Intent open = click(workouts, R.id.listItems, 1);
        assertEquals(RoutineDetailActivity.class.getName(), open.getComponent().getClassName());
        // UUID travels as a string extra; row 1 carries routine "2".
        assertEquals("2", open.getStringExtra("UUID"));

        ActivityFragment exercises = Robolectric.buildActivity(ActivityFragment.class,
                list(1, true).setClass(app, ActivityFragment.class)).setup().get();
        Intent one = click(exercises, R.id.listItems, 0);
        assertEquals("Squats", ((Exercise) one.getSerializableExtra("EXERCISE")).getTitulo());
        // Signed out, this button leads to login; after signIn the same click opens the editor,
        // which shows the sign-in check happens at click time.
        exercises.findViewById(R.id.btnNewRoutine).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(exercises).getNextStartedActivity().getComponent().getClassName());
        signIn();
        exercises.findViewById(R.id.btnNewRoutine).performClick();
        assertEquals(EditRoutineActivity.class.getName(), shadowOf(exercises).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routineDetailStartsTheRunWithTheRestSetting() {
        // The rest is set through the preference screen itself, so the value reaches shared
        // preferences the way a user's choice does.
        PreferenceBreakRoutineActivity prefs = Robolectric.buildActivity(PreferenceBreakRoutineActivity.class).setup().get();
        PreferenceFragment f = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(R.id.frmPreferences);
        ((ListPreference) f.findPreference("workoutsRest")).setValue("15");

        RoutineDetailActivity detail = Robolectric.buildActivity(RoutineDetailActivity.class,
                new Intent(app, RoutineDetailActivity.class).putExtra("UUID", "1")).setup().get();
        assertEquals(4, ((ListView) detail.findViewById(R.id.listItems)).getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.btnEdit).getVisibility());
        detail.findViewById(R.id.btnStart).performClick();
        Intent run = shadowOf(detail).getNextStartedActivity();
        assertEquals(-1, run.getIntExtra("POSITION", 0));
        Routine routine = run.getParcelableExtra("ROUTINE");
        assertEquals(1, routine.getId());
        // The "15" chosen above arrives as 15000, so the rest travels in milliseconds.
        assertEquals(15000, routine.getDescanso());
        // Row 1 of the routine plays that single exercise; in this single-exercise mode the player
        // hides its bottom bar.
        Intent alone = click(detail, R.id.listItems, 1);
        assertEquals("Squats", ((Exercise) alone.getSerializableExtra("EXERCISE")).getTitulo());
        ExerciseDetailActivity player = Robolectric.buildActivity(ExerciseDetailActivity.class, alone).setup().get();
        assertEquals("Squats", text(player, R.id.txtSubTitle));
        assertEquals(View.GONE, player.findViewById(R.id.bottomBar).getVisibility());
    }

    @Test
    public void playerRestsThenExercisesPausesAndEndsWithATraining() {
        RoutineDetailActivity detail = Robolectric.buildActivity(RoutineDetailActivity.class,
                new Intent(app, RoutineDetailActivity.class).putExtra("UUID", "1")).setup().get();
        detail.findViewById(R.id.btnStart).performClick();
        ExerciseDetailActivity player = player(shadowOf(detail).getNextStartedActivity());

        // Read from r1.xml: the catalogue's first exercise, resting first (10 s by default).
        assertEquals("Jumping jacks", text(player, R.id.txtSubTitle));
        assertEquals(app.getString(R.string.sRest), text(player, R.id.txtMessageBottom));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Get ready for Jumping jacks", shadowOf(tts).getLastSpokenText());
        // Once the 10 s rest ends, the player switches to the exercise and speaks its prompt.
        idle(10);
        assertEquals(app.getString(R.string.sDoExercise), text(player, R.id.txtMessageBottom));
        assertEquals(app.getString(R.string.sDoExercise), shadowOf(tts).getLastSpokenText());
        idle(10);
        // Ten seconds into the exercise the watch reads 20 s, so Jumping jacks lasts 30 s.
        assertEquals("20 s", ((Button) player.findViewById(R.id.btnWatch)).getText().toString());
        assertNull(((Button) player.findViewById(R.id.btnWatch)).getTransformationMethod()); // not "20 S"
        player.findViewById(R.id.btnWatch).performClick(); // pause with 20 s left
        // A minute while paused must leave the exercise where it was.
        idle(60);
        assertEquals("Jumping jacks", text(player, R.id.txtSubTitle));
        player.findViewById(R.id.btnWatch).performClick(); // resume
        idle(19);
        assertEquals("Jumping jacks", text(player, R.id.txtSubTitle));
        // Resuming with 20 s left, 19 s leaves 1 s; two more seconds finish it, and Squats begins
        // with its rest.
        idle(2);
        assertEquals("Squats", text(player, R.id.txtSubTitle));
        assertEquals(app.getString(R.string.sRest), text(player, R.id.txtMessageBottom));

        // Called with null during Squats' rest, goNext moves straight on to Push-ups.
        player.goNext(null);
        assertEquals("Push-ups", text(player, R.id.txtSubTitle));
        // 200 s carries the run through its remaining exercises to the completion dialog.
        idle(200);
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(end.isShowing());
        assertEquals(app.getString(R.string.completeWorkout), shadowOf(end).getTitle().toString());

        List<Training> trainings = DataBaseManagerLocal.getDataBaseLocal().getTrainingByUnsync();
        assertEquals(1, trainings.size());
        assertEquals("1", trainings.get(0).getUuidRutina());
        assertEquals(30 + 30 + 30, trainings.get(0).getTime()); // Squats was skipped while resting
        // 6 × 70 × 90 / 3600 = 10.5, so the stored value is rounded up to 11.
        assertEquals(11, trainings.get(0).getCalories()); // 6 kcal/kg/h * 70 kg * 90 s
    }

    @Test
    public void failedSpeechEngineStillRunsTheRoutineAndPlayAfterARestMovesTheAnimation() throws Exception {
        RoutineDetailActivity detail = Robolectric.buildActivity(RoutineDetailActivity.class,
                new Intent(app, RoutineDetailActivity.class).putExtra("UUID", "1")).setup().get();
        detail.findViewById(R.id.btnStart).performClick();
        ExerciseDetailActivity player = Robolectric.buildActivity(ExerciseDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // This time the engine reports ERROR and no language is declared; the player must still
        // run on its timers alone.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals(app.getString(R.string.sRest), text(player, R.id.txtMessageBottom));
        idle(4);
        player.findViewById(R.id.btnWatch).performClick(); // pause in the rest
        player.findViewById(R.id.btnWatch).performClick(); // play
        // 4 s + 7 s covers the 10 s rest, so the exercise prompt must be showing by now.
        idle(7);
        assertEquals(app.getString(R.string.sDoExercise), text(player, R.id.txtMessageBottom));
        assertNull(shadowOf(tts).getLastSpokenText());
        // The private paused flag is read by reflection: play pressed during the rest must leave
        // the animation running once the exercise starts.
        java.lang.reflect.Field paused = com.fentaza.exercises.objects.GifView.class.getDeclaredField("paused");
        paused.setAccessible(true);
        assertFalse(paused.getBoolean(player.findViewById(R.id.gifView)));
    }

    @Test
    public void finishedWarmUpOffersTheWorkoutsOrGoesBack() {
        ActivityFragment warmUps = Robolectric.buildActivity(ActivityFragment.class,
                list(4, false).setClass(app, ActivityFragment.class)).setup().get();
        RoutineDetailActivity detail = Robolectric.buildActivity(RoutineDetailActivity.class,
                click(warmUps, R.id.listItems, 2)).setup().get(); // Upper warm-up: 20 s + 20 s, 5 s rests
        detail.findViewById(R.id.btnStart).performClick();
        Intent run = shadowOf(detail).getNextStartedActivity();
        // Runs the same routine twice from one start intent, once for each dialog button.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            ExerciseDetailActivity player = player(run);
            // 60 s outlasts the warm-up (20 s + 20 s with 5 s rests) and ends on the confirmation
            // message.
            idle(60);
            AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.sRoutinesConfirmation), shadowOf(end).getMessage().toString());
            shadowOf(player).clearNextStartedActivities(); // the offline ad
            end.getButton(button).performClick();
            // idle(0) runs what the click posted without moving the clock.
            idle(0);
            assertTrue(player.isFinishing());
            Intent next = shadowOf(player).getNextStartedActivity();
            // Positive opens the routines list (TYPE 2) as it finishes; negative only finishes.
            if (button == AlertDialog.BUTTON_POSITIVE) {
                assertEquals(ActivityFragment.class.getName(), next.getComponent().getClassName());
                assertEquals(2, next.getIntExtra("TYPE", 0));
            } else {
                assertNull(next);
            }
        }
    }

    @Test
    public void ownRoutineIsCreatedRunAndDeleted() {
        // Signed out, opening the editor sends the user to login; that start is read from the
        // application's shadow.
        Robolectric.buildActivity(EditRoutineActivity.class).setup();
        assertEquals(NewLoginActivity.class.getName(),
                shadowOf((android.app.Application) app).getNextStartedActivity().getComponent().getClassName());

        signIn();
        EditRoutineActivity edit = Robolectric.buildActivity(EditRoutineActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edtRoutineName)).setText("Mine");
        // Each row of lytExercises holds a CheckBox and then an EditText for seconds; rows 1 and 3
        // are checked, the first with 45 s.
        LinearLayout rows = edit.findViewById(R.id.lytExercises);
        ((CheckBox) ((LinearLayout) rows.getChildAt(1)).getChildAt(0)).setChecked(true);
        ((EditText) ((LinearLayout) rows.getChildAt(1)).getChildAt(1)).setText("45");
        ((CheckBox) ((LinearLayout) rows.getChildAt(3)).getChildAt(0)).setChecked(true);
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(edit.isFinishing());
        // The saved routine is listed as unsynced, and the 45 typed becomes durationSeconds on its
        // first exercise.
        List<Rutina> mine = DataBaseManagerLocal.getDataBaseLocal().getMyRoutinesUnSync();
        assertEquals(1, mine.size());
        assertEquals(45, mine.get(0).getExerciseRutinas().get(0).getDurationSeconds());

        ActivityFragment exercises = Robolectric.buildActivity(ActivityFragment.class,
                list(1, true).setClass(app, ActivityFragment.class)).setup().get();
        // With an own routine saved, row 0 of the exercises list opens it instead of Squats.
        Intent open = click(exercises, R.id.listItems, 0);
        RoutineDetailActivity detail = Robolectric.buildActivity(RoutineDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.btnStart).performClick();
        Routine routine = shadowOf(detail).getNextStartedActivity().getParcelableExtra("ROUTINE");
        assertEquals(2, routine.getExercises().size());
        // Two checked rows give two exercises, and the 45 s reach the run as 45000 ms.
        assertEquals(45000, routine.getExercises().get(0).getTiempo());

        // Edit is offered for an own routine, unlike the catalogue routine checked earlier.
        detail.findViewById(R.id.btnEdit).performClick();
        EditRoutineActivity again = Robolectric.buildActivity(EditRoutineActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Mine", ((EditText) again.findViewById(R.id.edtRoutineName)).getText().toString());
        again.findViewById(R.id.btnDelete).performClick();
        // Delete takes the routine out of the list but keeps it among those pending deletion.
        assertTrue(DataBaseManagerLocal.getDataBaseLocal().getMyRoutines().isEmpty());
        assertEquals(1, DataBaseManagerLocal.getDataBaseLocal().getMyRoutinesPendingDelete().size());
    }
}
