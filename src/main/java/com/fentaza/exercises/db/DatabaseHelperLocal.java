/*
 * Keeps three tables of user data, each keyed by a uuid text and all with the same flag lifecycle.
 * A row is added with sync 0, and a set…Sync method marks it once the server has it. A delete…
 * method hides the row behind the pending-delete flag, and a remove… method drops it for good.
 * Every read except the pending-delete lists filters out hidden rows, and each query helper turns
 * cursor rows into model objects.
 */
package com.fentaza.exercises.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.models.WeightItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The user's local store: own routines, trainings and weights. Each row carries a sync flag (1 once
 * the server has it) and a pending-delete flag (deleted here, still to be deleted on the server).
 */
public class DatabaseHelperLocal extends SQLiteOpenHelper {

    private static final String DB_NAME = "local.db";
    private static final String RUTINAS = "my_rutina";
    private static final String TRAININGS = "training";
    private static final String WEIGHTS = "weight";
    /**
     * Rows not marked for deletion; most reads add this filter, so soft-deleted rows vanish from
     * them at once.
     */
    private static final String LIVE = "pending_delete = 0";

    public DatabaseHelperLocal(Context context, int version) {
        super(context.getApplicationContext(), DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A routine's steps are kept in one text column, encoded by addMyRoutine and decoded by
        // queryRutinas.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RUTINAS + " (uuid TEXT PRIMARY KEY, type INTEGER, times INTEGER,"
                + " name TEXT, description TEXT, exercises TEXT, sync INTEGER, pending_delete INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TRAININGS + " (uuid TEXT PRIMARY KEY, uuid_rutina TEXT, date TEXT,"
                + " time INTEGER, calories INTEGER, sync INTEGER, pending_delete INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + WEIGHTS + " (uuid TEXT PRIMARY KEY, date TEXT, weight REAL,"
                + " sync INTEGER, pending_delete INTEGER)");
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes a rerun of onCreate add only missing tables; existing
     * tables keep their columns and rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The user's data is kept across versions.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    // ---- own routines ----

    /** Adds or replaces an own routine, with the sync flag it carries. */
    public void addMyRoutine(Rutina rutina) {
        StringBuilder steps = new StringBuilder();
        for (ExerciseRutina er : rutina.getExerciseRutinas()) {
            // Steps become "id,seconds" joined by ";", e.g. exercise 3 for 30 s and exercise 7 for
            // 45 s give "3,30;7,45"; no steps give "".
            steps.append(steps.length() == 0 ? "" : ";").append(er.getId()).append(',').append(er.getDurationSeconds());
        }
        ContentValues cv = new ContentValues();
        cv.put("uuid", rutina.getUuid());
        cv.put("type", rutina.getType());
        cv.put("times", rutina.getTimes());
        cv.put("name", rutina.getName());
        cv.put("description", rutina.getDescription());
        cv.put("exercises", steps.toString());
        cv.put("sync", rutina.getSync());
        cv.put("pending_delete", rutina.getPendingDelete());
        // A routine with an existing uuid replaces that whole row, flags included, so saving a
        // synced routine with sync 0 marks it unsynced again.
        getWritableDatabase().insertWithOnConflict(RUTINAS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<Rutina> getMyRoutines() {
        return queryRutinas(LIVE, null);
    }

    public Rutina getMyRoutineByID(String uuid) {
        // An unknown or soft-deleted uuid gives null.
        List<Rutina> list = queryRutinas("uuid = ? AND " + LIVE, new String[]{String.valueOf(uuid)});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Rutina> getMyRoutinesUnSync() {
        // Routines the server still lacks, leaving out those already deleted here.
        return queryRutinas("sync = 0 AND " + LIVE, null);
    }

    public List<Rutina> getMyRoutinesPendingDelete() {
        // No LIVE filter here, so these rows are listed whether synced or not, until
        // removeMyRoutine drops them.
        return queryRutinas("pending_delete = 1", null);
    }

    /** Deleted here; kept with the pending-delete flag until the server drops it too. */
    public void deleteMyRoutine(String uuid) {
        markPendingDelete(RUTINAS, uuid);
    }

    public void setMyRoutineSync(String uuid) {
        markSync(RUTINAS, uuid);
    }

    public void removeMyRoutine(String uuid) {
        remove(RUTINAS, uuid);
    }

    private List<Rutina> queryRutinas(String where, String[] args) {
        List<Rutina> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(RUTINAS, null, where, args, null, null, "rowid");
        // Each cursor row becomes one Rutina; columns are looked up by name, so the table's column
        // order does not matter.
        while (c.moveToNext()) {
            Rutina r = new Rutina();
            r.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
            r.setType(c.getInt(c.getColumnIndexOrThrow("type")));
            r.setTimes(c.getInt(c.getColumnIndexOrThrow("times")));
            r.setName(c.getString(c.getColumnIndexOrThrow("name")));
            r.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
            r.setSync(c.getInt(c.getColumnIndexOrThrow("sync")));
            r.setPendingDelete(c.getInt(c.getColumnIndexOrThrow("pending_delete")));
            String steps = c.getString(c.getColumnIndexOrThrow("exercises"));
            // A null or empty column gives a routine without steps; otherwise "3,30;7,45" is split
            // into (3, 30) and (7, 45).
            if (steps != null && !steps.isEmpty()) {
                for (String step : steps.split(";")) {
                    String[] p = step.split(",");
                    r.getExerciseRutinas().add(new ExerciseRutina(Integer.parseInt(p[0]), Integer.parseInt(p[1])));
                }
            }
            list.add(r);
        }
        c.close();
        return list;
    }

    // ---- trainings ----

    public void addTraining(Training training) {
        // Like addMyRoutine, an existing uuid replaces the whole row, including both flags.
        ContentValues cv = new ContentValues();
        cv.put("uuid", training.getUuid());
        cv.put("uuid_rutina", training.getUuidRutina());
        cv.put("date", training.getDate());
        cv.put("time", training.getTime());
        cv.put("calories", training.getCalories());
        cv.put("sync", training.getSync());
        cv.put("pending_delete", training.getPendingDelete());
        getWritableDatabase().insertWithOnConflict(TRAININGS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every training, oldest first. */
    public List<Training> getTrainingByDate() {
        // Ordered by the date text; for dates stored as yyyy-MM-dd text, text order is
        // chronological.
        return queryTrainings(LIVE, null);
    }

    /** The trainings of the calendar's day. */
    public List<Training> getTrainingByDate(Calendar calendar) {
        // Only the first ten characters of the stored date are compared, so any value that begins
        // with the day in yyyy-MM-dd form matches, with or without a time after it.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        return queryTrainings("substr(date, 1, 10) = ? AND " + LIVE, new String[]{day});
    }

    public List<Training> getTrainingByUnsync() {
        // Trainings still to send: unsynced and not deleted here.
        return queryTrainings("sync = 0 AND " + LIVE, null);
    }

    public List<Training> getTrainingPendingDelete() {
        // Listed until removeTraining drops the row.
        return queryTrainings("pending_delete = 1", null);
    }

    public void deleteTraining(String uuid) {
        // Soft delete: the row stays, hidden from the LIVE reads, until removeTraining.
        markPendingDelete(TRAININGS, uuid);
    }

    public void setTrainingSync(String uuid) {
        markSync(TRAININGS, uuid);
    }

    public void removeTraining(String uuid) {
        remove(TRAININGS, uuid);
    }

    private List<Training> queryTrainings(String where, String[] args) {
        List<Training> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TRAININGS, null, where, args, null, null, "date");
        while (c.moveToNext()) {
            Training t = new Training();
            t.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
            t.setUuidRutina(c.getString(c.getColumnIndexOrThrow("uuid_rutina")));
            t.setDate(c.getString(c.getColumnIndexOrThrow("date")));
            t.setTime(c.getInt(c.getColumnIndexOrThrow("time")));
            t.setCalories(c.getInt(c.getColumnIndexOrThrow("calories")));
            t.setSync(c.getInt(c.getColumnIndexOrThrow("sync")));
            t.setPendingDelete(c.getInt(c.getColumnIndexOrThrow("pending_delete")));
            list.add(t);
        }
        c.close();
        return list;
    }

    // ---- weights ----

    public void addWeight(WeightItem weightItem) {
        // Stores the weight in whatever unit the caller gives; the weight screen always passes
        // kilograms.
        ContentValues cv = new ContentValues();
        cv.put("uuid", weightItem.getUuid());
        cv.put("date", weightItem.getDate());
        cv.put("weight", weightItem.getWeight());
        cv.put("sync", weightItem.getSync());
        cv.put("pending_delete", weightItem.getPendingDelete());
        getWritableDatabase().insertWithOnConflict(WEIGHTS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The weight history, oldest first. */
    public List<WeightItem> getWeights() {
        return queryWeights(LIVE, null);
    }

    public List<WeightItem> getWeightUnSync() {
        // Unsynced and live; a weight deleted before it was sent is left to the pending-delete
        // list.
        return queryWeights("sync = 0 AND " + LIVE, null);
    }

    public List<WeightItem> getWeightPendingDelete() {
        return queryWeights("pending_delete = 1", null);
    }

    public void deleteWeight(String uuid) {
        // Hides the weight from getWeights at once; it stays in getWeightPendingDelete until
        // removeWeight.
        markPendingDelete(WEIGHTS, uuid);
    }

    public void setWeightSync(String uuid) {
        markSync(WEIGHTS, uuid);
    }

    public void removeWeight(String uuid) {
        remove(WEIGHTS, uuid);
    }

    private List<WeightItem> queryWeights(String where, String[] args) {
        List<WeightItem> list = new ArrayList<>();
        // Ties on date fall back to rowid, so same-day weights come out in a fixed order.
        Cursor c = getReadableDatabase().query(WEIGHTS, null, where, args, null, null, "date, rowid");
        while (c.moveToNext()) {
            WeightItem w = new WeightItem();
            w.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
            w.setDate(c.getString(c.getColumnIndexOrThrow("date")));
            w.setWeight(c.getFloat(c.getColumnIndexOrThrow("weight")));
            w.setSync(c.getInt(c.getColumnIndexOrThrow("sync")));
            w.setPendingDelete(c.getInt(c.getColumnIndexOrThrow("pending_delete")));
            list.add(w);
        }
        c.close();
        return list;
    }

    // ---- flags ----

    private void markPendingDelete(String table, String uuid) {
        ContentValues cv = new ContentValues();
        cv.put("pending_delete", 1);
        // Matches by uuid only; an unknown uuid updates no row and raises no error.
        getWritableDatabase().update(table, cv, "uuid = ?", new String[]{uuid});
    }

    private void markSync(String table, String uuid) {
        ContentValues cv = new ContentValues();
        cv.put("sync", 1);
        // Sets only the sync flag; the pending-delete flag is untouched.
        getWritableDatabase().update(table, cv, "uuid = ?", new String[]{uuid});
    }

    private void remove(String table, String uuid) {
        // A hard delete: the row leaves every list, the pending-delete ones included.
        getWritableDatabase().delete(table, "uuid = ?", new String[]{uuid});
    }

    /** Empties the user's data (logout). */
    public void deleteDatabase() {
        // Every row goes, unsynced and pending-delete ones too, so data the server lacks is lost;
        // the tables themselves remain.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(RUTINAS, null, null);
        db.delete(TRAININGS, null, null);
        db.delete(WEIGHTS, null, null);
    }
}
