/*
 * Lists the weights from the local store and, through a dialog, records a new one: the value is
 * saved to the profile and to the store as unsynced, the list is redrawn, and a network check then
 * hands it to FirebaseManager. Weights are kept in kilograms; pounds appear only on screen and in
 * the input.
 */
package com.fentaza.exercises.base;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;
import com.fentaza.fentaza_exercises_lib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import util.Utils;

/**
 * The signed-in user's weight history, newest first, and a button that adds today's weight (kept
 * locally unsynced, sent when online), in the unit the profile uses.
 */
public class BaseWeightControlActivity extends AppCompatActivity {

    /** Pounds per kilogram, as in the profile screen. */
    private static final float LIBRA = 2.20462f;

    private PreferenceExerciseManager preferenceExerciseManager;
    private LinearLayout weightList;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_control);
        Toolbar toolbar = findViewById(R.id.toolbarWeight);
        toolbar.setTitle(R.string.weightControl);
        setSupportActionBar(toolbar);
        preferenceExerciseManager = new PreferenceExerciseManager(this);
        weightList = findViewById(R.id.weightList);
        emptyText = findViewById(R.id.tvNoWeights);
        findViewById(R.id.btnAddWeight).setOnClickListener(v -> showAddDialog());
        showWeights();
    }

    private void showWeights() {
        weightList.removeAllViews();
        // A copy, so reversing it leaves the store's list untouched; once reversed, the newest
        // weight comes first.
        List<WeightItem> weights = new ArrayList<>(DataBaseManagerLocal.getDataBaseLocal().getWeights());
        // The store gives them oldest first.
        Collections.reverse(weights);
        emptyText.setVisibility(weights.isEmpty() ? TextView.VISIBLE : TextView.GONE);
        boolean isKg = preferenceExerciseManager.isKG();
        for (WeightItem item : weights) {
            TextView row = new TextView(this);
            row.setPadding(0, 8, 0, 8);
            // Each row is the date, three spaces, then the value, e.g. 70 kg shows "70,0 kg" or
            // "154,3 lb".
            row.setText(item.getDate() + "   " + (isKg
                    ? String.format(Locale.US, "%.1f kg", item.getWeight())
                    : String.format(Locale.US, "%.1f lb", item.getWeight() * LIBRA)).replace(".", ","));
            weightList.addView(row);
        }
    }

    private void showAddDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint(preferenceExerciseManager.isKG() ? R.string.weight_kg : R.string.weight_lb);
        new AlertDialog.Builder(this)
                .setTitle(R.string.addWeight)
                .setView(input)
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    float fWeight;
                    try {
                        // A comma is taken as the decimal mark, so "70,5" gives 70.5; empty or
                        // unparsable input closes the dialog without saving anything.
                        fWeight = Float.parseFloat(input.getText().toString().replace(",", "."));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Pounds are turned back into kilograms before storing, e.g. 154 / 2.20462 ≈
                    // 69.85.
                    if (!preferenceExerciseManager.isKG()) fWeight = fWeight / LIBRA;
                    addWeight(fWeight);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void addWeight(float fWeight) {
        preferenceExerciseManager.setWeight(fWeight);
        final WeightItem weightItem = new WeightItem();
        // A fresh random key per entry, so two weights on the same day are both kept instead of
        // replacing each other.
        weightItem.setUuid(UUID.randomUUID().toString());
        weightItem.setDate(Utils.getYYYYMMDDFromDate(this, Calendar.getInstance().getTime()));
        weightItem.setWeight(fWeight);
        // Sync 0 keeps the entry in the store's unsynced list until something marks it synced, so
        // it is not lost when offline.
        weightItem.setSync(0);
        DataBaseManagerLocal.getDataBaseLocal().addWeight(weightItem);
        showWeights();
        // The server calls run only when the check reports a network; without one the entry stays
        // local and unsynced.
        InternetAsyncTask.newInstance(this, network -> {
            if (network) {
                FirebaseManager.saveProfileCaseros();
                FirebaseManager.saveWeight(weightItem);
            }
        }).execute();
    }
}
