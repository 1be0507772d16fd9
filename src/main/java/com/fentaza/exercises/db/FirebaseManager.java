/*
 * Mirrors the user's routines, trainings, weights, profile, alarms and premium flag to nodes under
 * the user's own path, and reads them back. Every call finds its path through userRef, which reads
 * the uid from PreferenceExerciseManager using the static context set by initializeInstance; with
 * no context or no uid the call does nothing. Saves and deletes go through write, whose success
 * callback updates the local store from DataBaseManagerLocal. Gets go through readOnce with a
 * SnapshotReader that copies each child into the local store, the preferences or the alarm
 * scheduler. initializeInstance must run first, and getProfile reports to the static
 * signInListener.
 */
package com.fentaza.exercises.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.fentaza.exercises.model.AlarmExerciseReceiver;
import com.fentaza.exercises.model.AlarmPreference;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.ExerciseConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's data on the Realtime Database, under users/{uid}: rutinas, trainings, weights,
 * profile, alarms and premium. A sent row is marked synced in the local store, a deleted one is
 * dropped there; the gets bring the server's data into the local store and preferences.
 * Nothing is sent or read without a signed-in user.
 */
public class FirebaseManager {

    /**
     * Child node names under users/{uid}. Changing one of these strings makes the code read and
     * write a different node, so data already stored under the old name is no longer seen.
     */
    private static final String RUTINAS = "rutinas";
    private static final String TRAININGS = "trainings";
    private static final String WEIGHTS = "weights";
    private static final String PROFILE = "profile";
    private static final String ALARMS = "alarms";
    private static final String PREMIUM = "premium";
    /** Profile preferences kept on the server. */
    private static final String[] PROFILE_KEYS = {ExerciseConstants.NAME, ExerciseConstants.EMAIL,
            PreferenceExerciseManager.BIRTHDAY, PreferenceExerciseManager.GENDER, PreferenceExerciseManager.HEIGHT,
            PreferenceExerciseManager.WEIGHT, PreferenceExerciseManager.IS_KG};

    /**
     * Called only from getProfile's success path, and only when it is non-null. This class never
     * resets it, so the last listener assigned stays registered until it is replaced.
     */
    public static FirebaseDatabaseSignInListener signInListener;
    /**
     * Null until initializeInstance runs, and in that state userRef returns null, so every save,
     * delete and get is skipped without error.
     */
    private static Context context;

    public static void initializeInstance(Context ctx) {
        // Keeping the application context means the static field never holds on to an activity.
        context = ctx.getApplicationContext();
    }

    /** users/{uid}/{node}, or null without a signed-in user. */
    private static DatabaseReference userRef(String node) {
        // The uid is read from preferences on every call and never cached, so a change to the
        // stored uid takes effect on the next call.
        String uid = context == null ? null : new PreferenceExerciseManager(context).getFirebaseUID();
        return uid == null ? null : FirebaseDatabase.getInstance().getReference("users").child(uid).child(node);
    }

    private static DatabaseHelperLocal local() {
        return DataBaseManagerLocal.getDataBaseLocal();
    }

    /**
     * Sets users/{uid}/{node}/{key} to value (null removes it); onStored runs once the server has
     * it, to mark or drop the local row.
     */
    private static void write(String node, String key, Object value, OnSuccessListener<Void> onStored) {
        DatabaseReference ref = userRef(node);
        if (ref != null) {
            // Only a success listener is attached. If the write fails, the callback never runs and
            // the local row keeps its previous sync state.
            ref.child(key).setValue(value).addOnSuccessListener(onStored);
        }
    }

    // ---- saves ----

    public static void saveRutinas(final Rutina rutina) {
        // The routine's uuid is the key, so saving the same routine again overwrites its server
        // entry instead of adding a second one.
        write(RUTINAS, rutina.getUuid(), rutina, aVoid -> local().setMyRoutineSync(rutina.getUuid()));
    }

    public static void saveTraining(final Training training) {
        // Same pattern as saveRutinas: keyed by uuid, and marked synced locally only after the
        // server accepts the write.
        write(TRAININGS, training.getUuid(), training, aVoid -> local().setTrainingSync(training.getUuid()));
    }

    public static void saveWeight(final WeightItem weightItem) {
        // Same pattern as saveRutinas, applied to weight entries.
        write(WEIGHTS, weightItem.getUuid(), weightItem, aVoid -> local().setWeightSync(weightItem.getUuid()));
    }

    /** The profile preferences (name, e-mail, birthday, gender, height, weight, unit). */
    public static void saveProfileCaseros() {
        DatabaseReference ref = userRef(PROFILE);
        if (ref != null) {
            // Reads every default preference and copies only the PROFILE_KEYS that are present, so
            // keys with no local value are left out of the map.
            Map<String, ?> all = PreferenceManager.getDefaultSharedPreferences(context).getAll();
            Map<String, Object> profile = new HashMap<>();
            for (String key : PROFILE_KEYS) {
                if (all.get(key) != null) {
                    profile.put(key, all.get(key));
                }
            }
            // setValue replaces the whole profile node, so a key that is absent locally is also
            // removed from the server profile. No success callback is attached, so nothing local
            // changes.
            ref.setValue(profile);
        }
    }

    /** users/{uid}/alarms/{id}, read back by getAlarms at the next login. */
    public static void saveAlarm(AlarmExercise alarm) {
        DatabaseReference ref = userRef(ALARMS);
        if (ref != null) {
            // Keyed by the numeric id written as a string. Unlike write, this attaches no callback
            // and never touches the local alarm store.
            ref.child(String.valueOf(alarm.getId())).setValue(alarm);
        }
    }

    public static void deleteAlarm(int id) {
        DatabaseReference ref = userRef(ALARMS);
        if (ref != null) {
            // Removes only the server copy. AlarmFragment cancels the system alarm and removes the
            // local entry itself.
            ref.child(String.valueOf(id)).removeValue();
        }
    }

    // ---- deletes ----

    public static void deleteOnlyRoutine(final String uuid) {
        // Writing null removes the server entry. The local row is dropped only after the server
        // confirms, so a delete that fails leaves the row in place.
        write(RUTINAS, uuid, null, aVoid -> local().removeMyRoutine(uuid));
    }

    public static void deleteTraining(final String uuid) {
        // Same delete pattern as deleteOnlyRoutine, applied to trainings.
        write(TRAININGS, uuid, null, aVoid -> local().removeTraining(uuid));
    }

    public static void deleteWeight(final String uuid) {
        // Same delete pattern as deleteOnlyRoutine, applied to weights.
        write(WEIGHTS, uuid, null, aVoid -> local().removeWeight(uuid));
    }

    // ---- gets ----

    /** Reads the node once; the answer runs on the main thread. */
    private static void readOnce(String node, final SnapshotReader reader) {
        DatabaseReference ref = userRef(node);
        if (ref != null) {
            // A single-value listener fires once and then detaches, so calling a get repeatedly
            // does not build up live listeners.
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    reader.read(dataSnapshot);
                }

                // On cancellation the reader is not called, so getProfile's signInListener is not
                // notified either.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * One reader per node lets readOnce share the no-user check and the listener wiring across all
     * the gets.
     */
    private interface SnapshotReader {
        void read(DataSnapshot snapshot);
    }

    public static void getRutinas() {
        readOnce(RUTINAS, new SnapshotReader() {
            @Override
            public void read(DataSnapshot snapshot) {
                // Each child is one routine stored under its uuid. setUuid from the child key
                // makes the local uuid match the server path.
                for (DataSnapshot child : snapshot.getChildren()) {
                    Rutina rutina = child.getValue(Rutina.class);
                    rutina.setUuid(child.getKey());
                    // Marked synced and not pending delete, because the row has just come from the
                    // server.
                    rutina.setSync(1);
                    rutina.setPendingDelete(0);
                    local().addMyRoutine(rutina);
                }
            }
        });
    }

    public static void getTraining() {
        readOnce(TRAININGS, new SnapshotReader() {
            @Override
            public void read(DataSnapshot snapshot) {
                // Same steps as getRutinas, applied to trainings.
                for (DataSnapshot child : snapshot.getChildren()) {
                    Training training = child.getValue(Training.class);
                    training.setUuid(child.getKey());
                    training.setSync(1);
                    training.setPendingDelete(0);
                    local().addTraining(training);
                }
            }
        });
    }

    public static void getWeight() {
        readOnce(WEIGHTS, new SnapshotReader() {
            @Override
            public void read(DataSnapshot snapshot) {
                // Same steps as getRutinas, applied to weight entries.
                for (DataSnapshot child : snapshot.getChildren()) {
                    WeightItem weightItem = child.getValue(WeightItem.class);
                    weightItem.setUuid(child.getKey());
                    weightItem.setSync(1);
                    weightItem.setPendingDelete(0);
                    local().addWeight(weightItem);
                }
            }
        });
    }

    /** The profile into the preferences; then signInListener.onGetProfile(). */
    public static void getProfile() {
        readOnce(PROFILE, new SnapshotReader() {
            @Override
            public void read(DataSnapshot snapshot) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                for (DataSnapshot child : snapshot.getChildren()) {
                    Object value = child.getValue();
                    // The database returns numbers as Long or Double, so the preference type is
                    // rebuilt here. Booleans are stored as boolean, gender as int, other numbers
                    // as float, and anything else as its string. Example: a height read back as
                    // Double 175.0 is stored with putFloat as 175.0f, while gender read as Long 1
                    // is stored with putInt as 1.
                    if (value instanceof Boolean) {
                        editor.putBoolean(child.getKey(), (Boolean) value);
                    } else if (PreferenceExerciseManager.GENDER.equals(child.getKey()) && value instanceof Number) {
                        editor.putInt(child.getKey(), ((Number) value).intValue());
                    } else if (value instanceof Number) {
                        editor.putFloat(child.getKey(), ((Number) value).floatValue());
                    } else if (value != null) {
                        editor.putString(child.getKey(), value.toString());
                    }
                }
                // apply writes to disk in the background, but the in-memory preferences already
                // hold the new values when the listener runs.
                editor.apply();
                if (signInListener != null) {
                    signInListener.onGetProfile();
                }
            }
        });
    }

    public static void getAlarms() {
        readOnce(ALARMS, new SnapshotReader() {
            @Override
            public void read(DataSnapshot snapshot) {
                // Each alarm is saved locally, replacing any alarm with the same id, and is then
                // scheduled once for every weekday in its days list.
                AlarmPreference alarmPreference = new AlarmPreference(context);
                AlarmExerciseReceiver receiver = new AlarmExerciseReceiver();
                for (DataSnapshot child : snapshot.getChildren()) {
                    AlarmExercise alarm = child.getValue(AlarmExercise.class);
                    alarmPreference.saveAlarm(alarm);
                    for (int day : alarm.getDays()) {
                        receiver.setAlarm(context, alarm, day);
                    }
                }
            }
        });
    }

    /**
     * Sets the premium flag from users/{uid}/premium (after storing true there when
     * setPremium). The source is always completed: with the snapshot, or null without a user.
     */
    public static void verifyPremium(boolean setPremium, final TaskCompletionSource<DataSnapshot> source) {
        DatabaseReference ref = userRef(PREMIUM);
        if (ref == null) {
            source.trySetResult(null);
            return;
        }
        // The write is not awaited. The read below may be answered from the local cache and can
        // already see true before the server confirms it.
        if (setPremium) {
            ref.setValue(true);
        }
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only a stored boolean true counts as premium; a missing node or any other value
                // gives false.
                boolean premium = Boolean.TRUE.equals(dataSnapshot.getValue());
                new PreferenceExerciseManager(context).setPremiumFirebase(premium);
                // Publicity is only switched off here; it is never switched back on when premium
                // is false.
                if (premium) {
                    PreferenceExerciseManager.showPublicity(false);
                }
                // trySetResult is used instead of setResult, so completing a source that is
                // already complete returns false instead of throwing.
                source.trySetResult(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The task fails, and the stored premium flag keeps whatever value it had before.
                source.trySetException(databaseError.toException());
            }
        });
    }
}
