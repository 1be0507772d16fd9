/*
 * onCreate first turns away users who are not signed in. It then loads the routine named by the
 * UUID extra from the local store, if there is one, and builds one row per catalogue exercise,
 * each with a checkbox and a seconds field. The lists ejercicios, checks and seconds grow together
 * in that loop, so save reads them by the same index to assemble the steps. Save and delete both
 * change the local store first and then start a connectivity check whose callback pushes the
 * change to Firebase. Both return to the own-routine list at once, without waiting for that check.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.objects.Exercise;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;
import com.peltarel.leositesejercicioscaseros_lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import util.Utils;

/**
 * Makes or edits (extra UUID) one of the user's own routines: a name, the exercises picked from
 * the catalogue and the seconds of each. Saving stores it locally unsynced and sends it when online;
 * deleting marks it pending-delete and drops it on the server when online. Guests go to sign in.
 */
public class BaseEditRoutine extends AppCompatActivity {

    private Class<?> exerciseClass;
    private Class<?> activityFragmentClass;
    private Class<?> signInClass;

    private Rutina rutina;
    private EditText edtName;
    /**
     * Parallel lists: index i of each refers to the same catalogue exercise, its checkbox and its
     * seconds field.
     */
    private final List<Ejercicio> ejercicios = new ArrayList<>();
    private final List<CheckBox> checks = new ArrayList<>();
    private final List<EditText> seconds = new ArrayList<>();

    public void setExerciseClass(Class<?> exerciseClass) { this.exerciseClass = exerciseClass; }

    public void setActivityFragmentClass(Class<?> activityFragmentClass) { this.activityFragmentClass = activityFragmentClass; }

    public void setSignInClass(Class<?> signInClass) { this.signInClass = signInClass; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any layout is set, so a guest never sees the form; finish takes this
        // screen off the back stack behind sign-in.
        if (!new PreferenceExerciseManager(this).isAuthenticated()) {
            startActivity(new Intent(this, signInClass));
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_routine);
        Toolbar toolbar = findViewById(R.id.toolbarLollipop);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtName = findViewById(R.id.edtRoutineName);

        String uuid = getIntent().getStringExtra("UUID");
        // A missing UUID, or one not found locally, leaves rutina null, and the screen then works
        // on a new routine.
        rutina = uuid == null ? null : DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID(uuid);
        getSupportActionBar().setTitle(rutina == null ? getString(R.string.newRoutine) : rutina.getName());
        if (rutina != null) {
            edtName.setText(rutina.getName());
            // Delete is made visible only when an existing routine was loaded.
            findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
        }

        DatabaseHelperExcel db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));
        ejercicios.addAll(db.getEjercicios());
        db.close();
        LinearLayout lyt = findViewById(R.id.lytExercises);
        for (final Ejercicio e : ejercicios) {
            LinearLayout row = new LinearLayout(this);
            CheckBox check = new CheckBox(this);
            check.setText(e.getName());
            // A long press shows the exercise alone.
            check.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(BaseEditRoutine.this, exerciseClass);
                    intent.putExtra("EXERCISE", new Exercise(e, 0));
                    intent.putExtra("TITLE", e.getName());
                    startActivity(intent);
                    return true;
                }
            });
            EditText secs = new EditText(this);
            secs.setInputType(InputType.TYPE_CLASS_NUMBER);
            secs.setEms(3);
            // New rows default to 30 seconds; the plain number input type allows no sign or
            // decimal point to be typed.
            secs.setText("30");
            if (rutina != null) {
                // Pre-checks the exercises already in the routine and shows their stored seconds;
                // if an id appears in two steps, the later step's seconds are shown.
                for (ExerciseRutina step : rutina.getExerciseRutinas()) {
                    if (step.getId() == e.getId()) {
                        check.setChecked(true);
                        secs.setText(String.valueOf(step.getDurationSeconds()));
                    }
                }
            }
            // Weight 1 with zero width lets the checkbox take the remaining space, which keeps the
            // seconds field at the row's end.
            row.addView(check, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(secs);
            lyt.addView(row);
            checks.add(check);
            seconds.add(secs);
        }

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    private void save() {
        String name = edtName.getText().toString().trim();
        List<ExerciseRutina> steps = new ArrayList<>();
        for (int i = 0; i < ejercicios.size(); i++) {
            // A step is kept only if it is checked and its seconds parse to more than 0, so an
            // empty or zero field drops a checked exercise without notice. For example, checked
            // with "0" is skipped, and checked with "45" becomes a 45-second step.
            int secs = parseSeconds(seconds.get(i).getText().toString());
            if (checks.get(i).isChecked() && secs > 0) {
                steps.add(new ExerciseRutina(ejercicios.get(i).getId(), secs));
            }
        }
        // A routine needs a name and at least one step; otherwise nothing is stored.
        if (name.isEmpty() || steps.isEmpty()) {
            Toast.makeText(this, R.string.routineIncomplete, Toast.LENGTH_LONG).show();
            return;
        }
        // Editing reuses the loaded object and its UUID, so the store and the server get the same
        // key again; a new routine gets a random UUID.
        final Rutina r = rutina != null ? rutina : new Rutina();
        if (r.getUuid() == null) {
            r.setUuid(UUID.randomUUID().toString());
        }
        // Own routines are always stored as type 2, which the routine detail treats as a workout
        // for its title and rest time.
        r.setType(2);
        r.setName(name);
        r.setExerciseRutinas(steps);
        r.setSync(0);
        DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(r);
        // The callback uses only the captured r, because backToList finishes this activity without
        // waiting for the check to complete.
        InternetAsyncTask.newInstance(this, new InternetAsyncTask.AsyncResult() {
            @Override
            public void onResult(boolean network) {
                if (network) {
                    FirebaseManager.saveRutinas(r);
                }
            }
        }).execute();
        backToList();
    }

    private void delete() {
        final String uuid = rutina.getUuid();
        DataBaseManagerLocal.getDataBaseLocal().deleteMyRoutine(uuid);
        InternetAsyncTask.newInstance(this, new InternetAsyncTask.AsyncResult() {
            @Override
            public void onResult(boolean network) {
                if (network) {
                    FirebaseManager.deleteOnlyRoutine(uuid);
                }
            }
        }).execute();
        backToList();
    }

    /**
     * Returns 0 for text that is not a base-10 int, including an empty field or a value beyond int
     * range; surrounding spaces are ignored, so " 45 " gives 45.
     */
    private static int parseSeconds(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Back to the exercises list with the own routines, above anything opened from it. */
    private void backToList() {
        // CLEAR_TOP with SINGLE_TOP reuses a list instance already in the task and closes the
        // screens above it. That list reloads its rows in onResume, so the saved or deleted
        // routine shows. TYPE 1 with OWN_ROUTINE lists the own routines, then the exercises.
        Intent intent = new Intent(this, activityFragmentClass);
        intent.putExtra("TITLE", getString(R.string.title_exercises));
        intent.putExtra("TYPE", 1);
        intent.putExtra("OWN_ROUTINE", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
