/*
 * Keeps the catalogue in its own SQLite file: three tables hold exercises, routines and each
 * routine's ordered steps, with every text in three language columns. createDataBase must run
 * before the getters. It fills the tables in one transaction from the bundled JSON file, and only
 * when the routine table is empty. The getters then read routines with their steps, and exercises
 * by id.
 */
package com.fentaza.exercises.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentaza.exercises.models.Ejercicio;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The exercise catalogue: exercises and routines (type 2 workouts, 3 stretching, 4 warm-up),
 * built by createDataBase from the data file assets/catalogue.json. A new app version rebuilds it.
 */
public class DatabaseHelperExcel extends SQLiteOpenHelper {

    private static final String DB_NAME = "catalogue.db";
    private static final String DATA_FILE = "catalogue.json";

    private final Context context;

    /**
     * The application context is used, so the helper does not hold an activity; any change to
     * version drops and rebuilds the catalogue through onUpgrade or onDowngrade.
     */
    public DatabaseHelperExcel(Context context, int version) {
        super(context.getApplicationContext(), DB_NAME, null, version);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ejercicio (id INTEGER PRIMARY KEY, muscle TEXT, name TEXT, description TEXT,"
                + " name_en TEXT, description_en TEXT, name_pt TEXT, description_pt TEXT)");
        db.execSQL("CREATE TABLE rutina (uuid TEXT PRIMARY KEY, type INTEGER, times INTEGER, name TEXT, description TEXT,"
                + " name_en TEXT, description_en TEXT, name_pt TEXT, description_pt TEXT)");
        // One row per step: the routine's uuid, its position from 0, the exercise id and the
        // seconds the step lasts.
        db.execSQL("CREATE TABLE rutina_ejercicio (uuid_rutina TEXT, pos INTEGER, id_ejercicio INTEGER, seconds INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping loses nothing, since createDataBase refills the empty tables from the data file
        // on its next run.
        db.execSQL("DROP TABLE IF EXISTS ejercicio");
        db.execSQL("DROP TABLE IF EXISTS rutina");
        db.execSQL("DROP TABLE IF EXISTS rutina_ejercicio");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /** Fills the catalogue from the data file unless it is already there, then closes it. */
    public synchronized void createDataBase() throws IOException {
        // Opening the database runs onCreate or onUpgrade first, so the count below always finds
        // the routine table.
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM rutina", null);
        c.moveToFirst();
        // Any routine row counts as filled; the exercise table is not checked.
        boolean filled = c.getInt(0) > 0;
        c.close();
        if (filled) {
            close();
            return;
        }
        try {
            JSONObject data = new JSONObject(readAsset());
            // All rows go in one transaction. If anything fails, such as a missing key or a
            // duplicate id rejected by insertOrThrow, nothing is kept and the next call starts
            // again from an empty table.
            db.beginTransaction();
            JSONArray exercises = data.getJSONArray("exercises");
            for (int i = 0; i < exercises.length(); i++) {
                JSONObject e = exercises.getJSONObject(i);
                ContentValues cv = texts(e);
                cv.put("id", e.getInt("id"));
                cv.put("muscle", e.optString("muscle"));
                db.insertOrThrow("ejercicio", null, cv);
            }
            JSONArray routines = data.getJSONArray("routines");
            for (int i = 0; i < routines.length(); i++) {
                JSONObject r = routines.getJSONObject(i);
                // The routine's numeric id becomes its uuid text, e.g. id 12 gives "12"; steps
                // refer to the routine by this text.
                String uuid = String.valueOf(r.getInt("id"));
                ContentValues cv = texts(r);
                cv.put("uuid", uuid);
                cv.put("type", r.getInt("type"));
                // A routine without times counts 1.
                cv.put("times", r.optInt("times", 1));
                db.insertOrThrow("rutina", null, cv);
                JSONArray steps = r.getJSONArray("exercises");
                for (int p = 0; p < steps.length(); p++) {
                    ContentValues step = new ContentValues();
                    step.put("uuid_rutina", uuid);
                    step.put("pos", p);
                    // Each step in the file is a pair [exercise id, seconds], e.g. [5, 30] stores
                    // exercise 5 for 30 seconds at this position.
                    step.put("id_ejercicio", steps.getJSONArray(p).getInt(0));
                    step.put("seconds", steps.getJSONArray(p).getInt(1));
                    db.insertOrThrow("rutina_ejercicio", null, step);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any read, JSON or insert failure reaches the caller as an IOException, with the
            // cause kept.
            throw new IOException("Catalogue data file unreadable", e);
        } finally {
            // The reading and parsing above can fail before beginTransaction, when there is no
            // open transaction to end.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            // The helper is closed on every path; the getters reopen it as needed.
            close();
        }
    }

    private String readAsset() throws IOException {
        InputStream in = context.getAssets().open(DATA_FILE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads up to 4096 bytes at a time until read reports no more.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** name/desc in the file; the _en and _pt texts fall back to them. */
    private static ContentValues texts(JSONObject o) {
        ContentValues cv = new ContentValues();
        String name = o.optString("name");
        String desc = o.optString("desc");
        cv.put("name", name);
        cv.put("description", desc);
        // optString gives "" for a missing key, so {"name":"X"} stores "X" in all three name
        // columns and "" in all three descriptions.
        cv.put("name_en", o.optString("name_en", name));
        cv.put("description_en", o.optString("desc_en", desc));
        cv.put("name_pt", o.optString("name_pt", name));
        cv.put("description_pt", o.optString("desc_pt", desc));
        return cv;
    }

    /** The catalogue routine with this uuid, with its exercises, or null. */
    public Rutina getRutina(String uuid) {
        if (uuid == null) {
            return null;
        }
        List<Rutina> list = queryRutinas("uuid = ?", new String[]{uuid});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The catalogue routines of one type, in file order. */
    public List<Rutina> getRutinas(int type) {
        return queryRutinas("type = ?", new String[]{String.valueOf(type)});
    }

    private List<Rutina> queryRutinas(String where, String[] args) {
        List<Rutina> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorting by the integer value keeps numeric order: "9" comes before "10", where text
        // order would put "10" first.
        Cursor c = db.query("rutina", null, where, args, null, null, "CAST(uuid AS INTEGER)");
        while (c.moveToNext()) {
            Rutina r = new Rutina();
            r.setUuid(c.getString(c.getColumnIndexOrThrow("uuid")));
            r.setType(c.getInt(c.getColumnIndexOrThrow("type")));
            r.setTimes(c.getInt(c.getColumnIndexOrThrow("times")));
            r.setName(c.getString(c.getColumnIndexOrThrow("name")));
            r.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
            r.setName_en(c.getString(c.getColumnIndexOrThrow("name_en")));
            r.setDescription_en(c.getString(c.getColumnIndexOrThrow("description_en")));
            r.setName_pt(c.getString(c.getColumnIndexOrThrow("name_pt")));
            r.setDescription_pt(c.getString(c.getColumnIndexOrThrow("description_pt")));
            // Catalogue routines always carry sync 1, so they never show as unsynced.
            r.setSync(1);
            // One extra query per routine reads its steps in position order.
            Cursor s = db.rawQuery("SELECT id_ejercicio, seconds FROM rutina_ejercicio WHERE uuid_rutina = ? ORDER BY pos",
                    new String[]{r.getUuid()});
            while (s.moveToNext()) {
                r.getExerciseRutinas().add(new ExerciseRutina(s.getInt(0), s.getInt(1)));
            }
            s.close();
            list.add(r);
        }
        c.close();
        return list;
    }

    /** Every exercise of the catalogue, by id. */
    public List<Ejercicio> getEjercicios() {
        List<Ejercicio> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("ejercicio", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            Ejercicio e = new Ejercicio();
            e.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            e.setMuscle(c.getString(c.getColumnIndexOrThrow("muscle")));
            e.setName(c.getString(c.getColumnIndexOrThrow("name")));
            e.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
            e.setName_en(c.getString(c.getColumnIndexOrThrow("name_en")));
            e.setDescription_en(c.getString(c.getColumnIndexOrThrow("description_en")));
            e.setName_pt(c.getString(c.getColumnIndexOrThrow("name_pt")));
            e.setDescription_pt(c.getString(c.getColumnIndexOrThrow("description_pt")));
            list.add(e);
        }
        c.close();
        return list;
    }
}
