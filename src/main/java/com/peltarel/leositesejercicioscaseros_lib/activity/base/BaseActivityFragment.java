/*
 * Shows a two-line list that onResume builds again each time from up to two sources. When
 * OWN_ROUTINE is set, the user's own routines from the local store come first. After them come
 * either the catalogue exercises (TYPE 1) or the catalogue routines of that TYPE. The rows and the
 * items field are filled in the same order, so a tapped position picks the matching Rutina or
 * Ejercicio, and openItem sends it on by its class. The target activities come from class
 * references that a subclass sets through the setters.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.objects.Exercise;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.peltarel.leositesejercicioscaseros_lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseActivityInterstitialAdMob;
import util.Utils;

/**
 * The list of one TYPE of the catalogue (1 exercises, 2 workouts, 3 stretching, 4 warm-up). With
 * OWN_ROUTINE the user's own routines come first and a button makes a new one (signed-in users;
 * guests go to sign in). A routine opens the routine class, an exercise the exercise class.
 */
public class BaseActivityFragment extends BaseActivityInterstitialAdMob {

    /**
     * Set by the subclass and read only when a row or the new-routine button is tapped, so they
     * must be set by then.
     */
    private Class<?> exerciseClass;
    private Class<?> routineClass;
    private Class<?> editRoutineClass;
    private Class<?> activityFragment;
    private Class<?> signInClass;

    /**
     * Catalogue section to list: 1 selects exercises, and any other value is passed to getRutinas.
     */
    private int type;
    private boolean ownRoutine;
    private ListView listView;
    /**
     * Holds Rutina and Ejercicio objects in exactly the order of the adapter rows, so index n is
     * the object behind list position n.
     */
    private final List<Object> items = new ArrayList<>();

    public void setAdIdInterstitial(String adIdInterstitial) {
        SetAdUnitId(adIdInterstitial);
    }

    public void setExerciseClass(Class<?> exerciseClass) { this.exerciseClass = exerciseClass; }

    public void setRoutineClass(Class<?> routineClass) { this.routineClass = routineClass; }

    public void setEditRoutineClass(Class<?> editRoutineClass) { this.editRoutineClass = editRoutineClass; }

    public void setActivityFragment(Class<?> activityFragment) { this.activityFragment = activityFragment; }

    public void setSignInClass(Class<?> signInClass) { this.signInClass = signInClass; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_routines);
        // Without a TYPE extra the screen falls back to 2.
        type = getIntent().getIntExtra("TYPE", 2);
        ownRoutine = getIntent().getBooleanExtra("OWN_ROUTINE", false);

        Toolbar toolbar = findViewById(R.id.toolbarLollipop);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.listItems);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(items.get(position));
            }
        });

        Button btnNew = findViewById(R.id.btnNewRoutine);
        // The new-routine button shows only on the own-routine list.
        btnNew.setVisibility(ownRoutine ? View.VISIBLE : View.GONE);
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in state is read when the button is tapped, so signing in elsewhere and
                // coming back takes effect without recreating this screen.
                boolean signedIn = new PreferenceExerciseManager(BaseActivityFragment.this).isAuthenticated();
                startActivity(new Intent(BaseActivityFragment.this, signedIn ? editRoutineClass : signInClass));
            }
        });
        loadAd((LinearLayout) findViewById(R.id.lytFrgMain));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filled again on each return, so a routine saved or deleted meanwhile shows at once.
        items.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        // Own routines go first, each with the same my-routine caption in place of a description.
        if (ownRoutine) {
            for (Rutina r : DataBaseManagerLocal.getDataBaseLocal().getMyRoutines()) {
                items.add(r);
                rows.add(row(r.getName(), getString(R.string.myRoutine)));
            }
        }
        // The catalogue helper is opened on each refresh with the app's version code and closed
        // once both lists are read.
        DatabaseHelperExcel db = new DatabaseHelperExcel(this, Utils.getVersionCode(this));
        // With TYPE 1 the own routines are followed by exercises (name and muscle); otherwise by
        // the catalogue routines of that type (name and description).
        if (type == 1) {
            for (Ejercicio e : db.getEjercicios()) {
                items.add(e);
                rows.add(row(e.getName(), e.getMuscle()));
            }
        } else {
            for (Rutina r : db.getRutinas(type)) {
                items.add(r);
                rows.add(row(r.getName(), r.getDescription()));
            }
        }
        db.close();
        // Keys "1" and "2" of each row map to the two text views of the platform two-line item.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"1", "2"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private static Map<String, String> row(String line1, String line2) {
        Map<String, String> row = new HashMap<>();
        row.put("1", line1);
        row.put("2", line2);
        return row;
    }

    /**
     * Any item that is not a Rutina is treated as an Ejercicio, which holds because onResume adds
     * only those two kinds.
     */
    private void openItem(Object item) {
        Intent intent;
        if (item instanceof Rutina) {
            intent = new Intent(this, routineClass);
            // BaseRoutineDetail reads UUID to find the routine, first in the catalogue and then
            // among the own routines.
            intent.putExtra("UUID", ((Rutina) item).getUuid());
            intent.putExtra("TITLE", ((Rutina) item).getName());
        } else {
            intent = new Intent(this, exerciseClass);
            // Wrapped with a duration of 0, the same value used when an exercise is opened from
            // the routine editor.
            intent.putExtra("EXERCISE", new Exercise((Ejercicio) item, 0));
            intent.putExtra("TITLE", ((Ejercicio) item).getName());
        }
        startActivity(intent);
    }
}
