/*
 * Reads the profile from the preference manager once in onCreate and writes five labelled lines,
 * converting weight and height to pounds and inches when the profile is not metric.
 */
package com.fentaza.exercises.base;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.fentaza_exercises_lib.R;

import java.util.Locale;

/**
 * The user's stored body data: weight and height in the profile's unit, the body mass index they
 * give (kg / m²), gender and birthday.
 */
public class BaseMyBodyActivity extends AppCompatActivity {

    /**
     * Weight is stored in kilograms; this turns it into pounds, e.g. 70 × 2.20462 ≈ 154.3 lb.
     */
    private static final float LIBRA = 2.20462f;
    /**
     * Height is stored in centimetres; this turns it into inches, e.g. 175 × 0.393701 ≈ 68.9 in.
     */
    private static final float PULGADA = 0.393701f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_body);
        Toolbar toolbar = findViewById(R.id.toolbarBody);
        toolbar.setTitle(R.string.myBody);
        setSupportActionBar(toolbar);

        PreferenceExerciseManager pem = new PreferenceExerciseManager(this);
        float weight = pem.getWeight();
        float height = pem.getHeight();
        String sWeight, sHeight;
        if (pem.isKG()) {
            // Locale.US fixes a dot as the decimal mark, which is then swapped for a comma before
            // display, e.g. "70,0 kg".
            sWeight = String.format(Locale.US, "%.1f kg", weight);
            sHeight = String.format(Locale.US, "%.1f cm", height);
        } else {
            sWeight = String.format(Locale.US, "%.1f lb", weight * LIBRA);
            sHeight = String.format(Locale.US, "%.1f in", height * PULGADA);
        }
        show(R.id.tvBodyWeight, getString(R.string.weight), sWeight.replace(".", ","));
        show(R.id.tvBodyHeight, getString(R.string.height), sHeight.replace(".", ","));
        // Weight or height 0 is unset: no index.
        String imc = weight > 0 && height > 0
                ? String.format(Locale.US, "%.1f", weight / ((height / 100) * (height / 100))).replace(".", ",")
                : "-";
        // The index always uses the stored kg and cm, whatever unit is shown: 70 / (1.75 × 1.75) ≈
        // 22.86, shown as "22,9".
        show(R.id.tvBodyImc, getString(R.string.bodyImc), imc);
        int gender = pem.getGender();
        show(R.id.tvBodyGender, getString(R.string.bodyGender),
                gender == 1 ? getString(R.string.bodyMale) : gender == 2 ? getString(R.string.bodyFemale) : "-");
        show(R.id.tvBodyBirthday, getString(R.string.bodyBirthday), pem.getBirthday() != null ? pem.getBirthday() : "-");
    }

    private void show(int id, String label, String value) {
        ((TextView) findViewById(id)).setText(label + ": " + value);
    }
}
