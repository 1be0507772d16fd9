/*
 * onCreate wires up the toolbar, the list and the buttons. onResume looks the routine up again on
 * every return, so edits made in the routine editor show and a deleted own routine closes the
 * screen. The exercises list and the displayed rows are filled together, so a tapped position maps
 * to its Exercise. toRoutine packs the routine for the player from the state onResume left behind:
 * rutina, own and exercises.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.objects.Exercise;
import com.fentaza.exercises.objects.Routine;
import com.peltarel.leositesejercicioscaseros_lib.R;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.ExerciseConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseActivityAdMob;
import util.Utils;

/**
 * One routine (extra UUID: a catalogue routine or one of the user's own) with its exercises.
 * Start opens the player on the whole routine (POSITION -1), a tap on an exercise opens it alone,
 * and an own routine can be edited.
 */
public class BaseRoutineDetail extends BaseActivityAdMob {

    private Class<?> exerciseClass;
    private Class<?> editRoutineClass;

    private Rutina rutina;
    /**
     * True when the UUID was not found in the catalogue and the routine came from the local store.
     */
    private boolean own;
    /**
     * Exercises in routine order, with their durations in milliseconds, aligned with the list
     * rows.
     */
    private final List<Exercise> exercises = new ArrayList<>();

    public void setExerciseClass(Class<?> exerciseClass) { this.exerciseClass = exerciseClass; }

    public void setEditRoutineClass(Class<?> editRoutineClass) { this.editRoutineClass = editRoutineClass; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine_detail);
        Toolbar toolbar = findViewById(R.id.toolbarLollipop);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((ListView) findViewById(R.id.listItems)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BaseRoutineDetail.this, exerciseClass);
                intent.putExtra("EXERCISE", exercises.get(position));
                intent.putExtra("TITLE", exercises.get(position).getTitulo());
                startActivity(intent);
            }
        });
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseRoutineDetail.this, exerciseClass);
                intent.putExtra("ROUTINE", toRoutine());
                intent.putExtra("POSITION", -1);
                intent.putExtra("TITLE", rutina.getName());
                startActivity(intent);
            }
        });
        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseRoutineDetail.this, editRoutineClass);
                // The editor finds the routine by this UUID among own routines only, and this
                // button is shown only for them.
                intent.putExtra("UUID", rutina.getUuid());
                startActivity(intent);
            }
        });
        loadAd((LinearLayout) findViewById(R.id.lytFrgMain));
    }

    @Override
    protected void onResume() {
        super.onResume();
        String uuid = getIntent().getStringExtra("UUID");
        DatabaseHelperExcel db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));
        // The catalogue is searched first; only a miss falls through to the user's own routines.
        rutina = db.getRutina(uuid);
        own = rutina == null;
        if (own) {
            rutina = DataBaseManagerLocal.getDataBaseLocal().getMyRoutineByID(uuid);
        }
        if (rutina == null) {   // an own routine deleted meanwhile
            db.close();
            finish();
            return;
        }
        // Catalogue exercises indexed by id, so each step's id resolves in one lookup.
        Map<Integer, Ejercicio> byId = new HashMap<>();
        for (Ejercicio e : db.getEjercicios()) {
            byId.put(e.getId(), e);
        }
        db.close();

        exercises.clear();
        List<String> rows = new ArrayList<>();
        // A step whose id has no catalogue exercise is skipped in both lists, which keeps row n
        // and exercises n in step.
        for (ExerciseRutina step : rutina.getExerciseRutinas()) {
            Ejercicio e = byId.get(step.getId());
            if (e != null) {
                // Seconds become milliseconds: a 30-second step gives 30000.
                exercises.add(new Exercise(e, step.getDurationSeconds() * 1000L));
                rows.add(e.getName() + " · " + getString(R.string.secondsShort, step.getDurationSeconds()));
            }
        }
        getSupportActionBar().setTitle(rutina.getName());
        ((TextView) findViewById(R.id.txtDescription)).setText(rutina.getDescription());
        ((ListView) findViewById(R.id.listItems)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Edit shows only for own routines; catalogue routines cannot be edited here.
        findViewById(R.id.btnEdit).setVisibility(own ? View.VISIBLE : View.GONE);
    }

    /**
     * The routine for the player. Its title names the kind of routine the player tells apart
     * (warm-up, stretching, else workouts), its rest is the setting for that kind. A catalogue
     * routine carries only its id: the player reads its exercises from "r<id>.xml".
     */
    private Routine toRoutine() {
        Routine routine = new Routine();
        routine.setUuid(rutina.getUuid());
        // Defaults when the setting was never saved: 10 seconds for workouts, 5 for warm-up and
        // stretching.
        String restKey = ExerciseConstants.WORKOUT_REST;
        String restDefault = "10";
        routine.setTitle(rutina.getName());
        // Types 4 and 3 replace the routine's own name with a fixed section title. Every other
        // type, including own routines saved as type 2, keeps its name and the workout rest.
        if (rutina.getType() == 4) {
            routine.setTitle(getString(R.string.title_section_warmup));
            restKey = ExerciseConstants.WARMUP_REST;
            restDefault = "5";
        } else if (rutina.getType() == 3) {
            routine.setTitle(getString(R.string.title_stretch));
            restKey = ExerciseConstants.COOL_DOWN_REST;
            restDefault = "5";
        }
        String rest = PreferenceManager.getDefaultSharedPreferences(this).getString(restKey, restDefault);
        // The stored value is a string of seconds turned into milliseconds, so "10" gives 10000.
        routine.setDescanso(Long.parseLong(rest) * 1000);
        // Own routines carry their resolved exercises; a catalogue routine's UUID is instead
        // parsed as its integer id, so it must be numeric.
        if (own) {
            routine.getExercises().addAll(exercises);
        } else {
            routine.setId(Integer.parseInt(rutina.getUuid()));
        }
        return routine;
    }
}
