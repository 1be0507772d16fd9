/*
 * Login screen built on WrapperLoginActivity that loads the user's data from Firebase once an
 * account is known, then closes itself. onCreate registers this activity as FirebaseManager's
 * static sign-in listener, and onDestroy clears it only if no other activity has replaced it.
 * getAllData shows a progress dialog and starts the data fetches. It closes the screen through the
 * preference helper when the premium check finishes, whether that check succeeds or fails.
 */
package com.peltarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.fentaza.exercises.db.FirebaseDatabaseSignInListener;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.objects.PreferenceExerciseManager;

import login.LoginCompleteListener;
import login.WrapperLoginActivity;

import objects.AccountUser;

public class NewLoginActivity extends WrapperLoginActivity implements LoginCompleteListener, FirebaseDatabaseSignInListener {

    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setAtributos(-1, R.drawable.button_enabled, "", ContextCompat.getColor(this, R.color.colorAccent), false);
        super.onCreate(savedInstanceState);
        // Static hook. The last activity to register here receives onGetProfile, until it is
        // destroyed.
        FirebaseManager.signInListener = this;
    }

    @Override
    protected void onDestroy() {
        // The identity check leaves a newer activity's registration in place when an older one is
        // destroyed.
        if (FirebaseManager.signInListener == this) {
            FirebaseManager.signInListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void getAllData(AccountUser accountUser) {
        showProgress();
        FirebaseManager.getRutinas();
        FirebaseManager.getTraining();
        FirebaseManager.getWeight();
        FirebaseManager.getProfile();
        FirebaseManager.getAlarms();
        // Only the premium check reports through a Task; the five fetches above are started, but
        // nothing here waits for them.
        TaskCompletionSource<DataSnapshot> dataSnapshotTaskSource = new TaskCompletionSource<>();
        Task<DataSnapshot> dataSnapshotTask = dataSnapshotTaskSource.getTask();
        FirebaseManager.verifyPremium(false, dataSnapshotTaskSource);
        // Uso Task para poder sincronizar las tareas
        Task<Void> fin = Tasks.whenAll(dataSnapshotTask);
        fin.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                //Termino de cargar todo, cierro la actividad
                hideProgress();
                PreferenceExerciseManager preferences = new PreferenceExerciseManager(NewLoginActivity.this);
                preferences.setResultAndCloseActivity(NewLoginActivity.this);
            }
        });
        fin.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                //Tambien cierro la actividad si falla
                hideProgress();
                PreferenceExerciseManager preferences = new PreferenceExerciseManager(NewLoginActivity.this);
                preferences.setResultAndCloseActivity(NewLoginActivity.this);
            }
        });
    }

    @Override
    public void onGetProfile() {
        // Reports success to the caller and opens Home; this method does not finish the activity.
        setResult(Activity.RESULT_OK);
        startActivity(new Intent(this, Home.class));
    }

    private void showProgress() {
        // The dialog is indeterminate and can be cancelled, and ProgressDialog.show already
        // displays it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.com_facebook_loading), true, true);
        progressDialog.show();
    }

    private void hideProgress() {
        // The field is null after an earlier hide, so a second call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
