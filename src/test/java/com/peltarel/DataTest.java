/*
 * Exercises the data layer under Robolectric: the bundled catalogue that the splash screen builds,
 * local rows with their sync and pending-delete states, upload and download through Firebase, the
 * premium check, turning stored calendar items into trainings, the expiry of the no-ads year, and
 * the SOAP helper in Utils. The tests share the local database from DataBaseManagerLocal and the
 * application context taken before each test. Firebase work ends in main-looper callbacks, so
 * every step that waits on the server drains the looper before asserting.
 */
package com.peltarel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.db.DatabaseHelperLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.model.CalendarPreference;
import com.fentaza.exercises.models.ExerciseRutina;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.ExerciseConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Scanner;
import java.util.UUID;

import util.Utils;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private Context app;
    private DatabaseHelperLocal local;

    @Before
    public void setUp() {
        // Taken fresh before each test so every test reads through the same application context
        // and the same local database accessor.
        app = RuntimeEnvironment.getApplication();
        local = DataBaseManagerLocal.getDataBaseLocal();
    }

    /**
     * Creating the user also signs it in, which the code relies on when it reads the current
     * user's uid right away; a random address keeps tests from colliding on an existing account.
     */
    private String signIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@test.example", "secret123");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Runs only the main-looper tasks that are already due, without moving the clock, which is
     * enough for Firebase completion callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashBuildsTheCatalogueFromTheDataFile() throws Exception {
        // The splash screen fills the catalogue database off the main thread, so the loop below
        // polls for up to 100 × 50 ms = 5 s until routines appear.
        Robolectric.buildActivity(Splash.class).setup();
        DatabaseHelperExcel db = new DatabaseHelperExcel(app, Utils.getVersionCode(app));
        for (int i = 0; i < 100 && db.getRutinas(2).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, db.getRutinas(2).size());
        db.createDataBase(); // a second start keeps one copy
        Rutina rutina = db.getRutina("1");
        assertEquals("Full body", rutina.getName());
        assertEquals(4, rutina.getExerciseRutinas().size());
        assertEquals(30, rutina.getExerciseRutinas().get(0).getDurationSeconds());
        // An unknown id yields null rather than an exception or an empty routine.
        assertNull(db.getRutina("no-such-routine"));
        assertEquals(2, db.getRutinas(2).size());
        // Each argument gives a list of its own size here: 2, 3 and 4 routines for 2, 3 and 4.
        assertEquals(3, db.getRutinas(3).size());
        assertEquals(4, db.getRutinas(4).size());
        assertFalse(db.getEjercicios().isEmpty());
    }

    @Test
    public void localRowsGoThroughSyncAndPendingDeleteToTheServerAndBack() {
        String uid = signIn();
        Rutina rutina = new Rutina();
        rutina.setUuid("r-1");
        rutina.setName("Mine");
        rutina.getExerciseRutinas().add(new ExerciseRutina(2, 45));
        local.addMyRoutine(rutina);
        Training training = new Training();
        training.setUuid("t-1");
        training.setUuidRutina("r-1");
        training.setDate("2026-03-04 10:15");
        training.setTime(125);
        training.setCalories(30);
        local.addTraining(training);
        WeightItem weight = new WeightItem();
        weight.setUuid("w-1");
        weight.setDate("2026-03-04");
        weight.setWeight(70.5f);
        local.addWeight(weight);
        WeightItem old = new WeightItem();
        old.setUuid("w-old");
        old.setDate("2026-01-01");
        // Marked as already synced, so deleting it below must keep it as a pending delete for the
        // server instead of removing the row.
        old.setSync(1);
        local.addWeight(old);
        local.deleteWeight("w-old");

        assertEquals(1, local.getMyRoutinesUnSync().size());
        assertEquals(1, local.getTrainingByUnsync().size());
        assertEquals(1, local.getWeightUnSync().size());
        assertEquals(1, local.getWeightPendingDelete().size());
        // The pending-delete row is hidden from the weight list, so only w-1 counts.
        assertEquals(1, local.getWeights().size());
        // Only the calendar day is compared; the next day has no training even though the row
        // holds a time.
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 4);
        assertEquals(1, local.getTrainingByDate(day).size());
        day.set(2026, Calendar.MARCH, 5);
        assertTrue(local.getTrainingByDate(day).isEmpty());

        // Uploads every unsynced row and sends the pending delete; after the looper runs, all four
        // queues must be empty.
        new Splash().refreshServerFirebase();
        idle();
        assertTrue(local.getMyRoutinesUnSync().isEmpty());
        assertTrue(local.getTrainingByUnsync().isEmpty());
        assertTrue(local.getWeightUnSync().isEmpty());
        assertTrue(local.getWeightPendingDelete().isEmpty());

        // Wipes local tables so the next reads can only come from the server copy.
        local.deleteDatabase();
        assertNull(local.getMyRoutineByID("r-1"));
        FirebaseManager.getRutinas();
        FirebaseManager.getTraining();
        FirebaseManager.getWeight();
        idle();
        // The routine comes back with its nested exercise, so the download rebuilds child rows
        // too.
        Rutina back = local.getMyRoutineByID("r-1");
        assertEquals("Mine", back.getName());
        assertEquals(45, back.getExerciseRutinas().get(0).getDurationSeconds());
        assertEquals(125, local.getTrainingByDate().get(0).getTime());
        assertEquals(70.5f, local.getWeights().get(0).getWeight(), 0.01f);
        // The deleted weight stays gone on the server, and downloaded rows arrive already marked
        // as synced.
        assertEquals(1, local.getWeights().size());
        assertTrue(local.getWeightUnSync().isEmpty());
    }

    @Test
    public void verifyPremiumAlwaysCompletesItsSource() {
        FirebaseAuth.getInstance().signOut();
        TaskCompletionSource<DataSnapshot> none = new TaskCompletionSource<>();
        // With no user signed in the source completes at once, before any looper idle.
        FirebaseManager.verifyPremium(false, none);
        assertTrue(none.getTask().isComplete());

        String uid = signIn();
        // Seeds the premium flag under the signed-in user's node so the check finds it and stores
        // it in preferences.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/premium").setValue(true);
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        FirebaseManager.verifyPremium(false, source);
        idle();
        assertTrue(source.getTask().isSuccessful());
        assertTrue(new PreferenceExerciseManager(app).getPremiumFirebase());
    }

    @Test
    public void oldCalendarItemsBecomeUnsyncedTrainingsOnce() {
        // One stored calendar item with a slash-separated date, the form the conversion reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(CalendarPreference.CALENDAR_ITEMS,
                "[{\"fecha\":\"2025/12/01 08:30\",\"routineId\":\"2\",\"time\":90}]").commit();
        // Called twice to show the conversion runs once: the second call must add no second
        // training.
        new CalendarPreference(app).checkItemToSync(app);
        new CalendarPreference(app).checkItemToSync(app);
        assertEquals(1, local.getTrainingByUnsync().size());
        // The date is rewritten into the dash-separated form the trainings table uses.
        assertEquals("2025-12-01 08:30", local.getTrainingByDate().get(0).getDate());
    }

    @Test
    public void reviewNoAdsYearEndsOnlyAnExpiredYear() {
        PreferenceExerciseManager pem = new PreferenceExerciseManager(app);
        // An expiry 100 s in the future must leave premium on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ExerciseConstants.NO_ADS_YEAR, true)
                .putLong(ExerciseConstants.EXPIRATION_NO_ADS_YEAR, System.currentTimeMillis() + 100000).commit();
        pem.reviewNoAdsYear();
        assertTrue(pem.getPremium());
        // An expiry one millisecond in the past must end the year.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(ExerciseConstants.EXPIRATION_NO_ADS_YEAR, System.currentTimeMillis() - 1).commit();
        pem.reviewNoAdsYear();
        assertFalse(pem.getPremium());
        // The default is true, so this passes only if the flag was stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ExerciseConstants.NO_ADS_YEAR, true));
    }

    @Test
    public void webServiceCallReadsTheMethodResultOrGivesEmpty() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ws", exchange -> {
            // The \A delimiter makes one token of the whole request body.
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // Pulls the userId text out of the request; the (?s) flag lets .* cross newlines. The
            // value comes XML-escaped, so putting it back into the reply keeps the escaping.
            String id = body.replaceAll("(?s).*<userId>(.*)</userId>.*", "$1");
            byte[] answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<echoResponse xmlns=\"http://ns/\"><echoResult>" + id + "</echoResult></echoResponse>"
                    + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        PropertyInfo pi = new PropertyInfo();
        pi.setName("userId");
        // Angle brackets in the value check that escaping on the way out and parsing on the way
        // back give the raw text.
        pi.setValue("u<1>");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
        try {
            assertEquals("u<1>", Utils.getWebServiceString(url, "http://ns/", "http://ns/", "echo", new PropertyInfo[]{pi}));
        } finally {
            server.stop(0);
        }
        // The server is stopped, so the call fails and the helper gives an empty string instead of
        // throwing.
        assertEquals("", Utils.getWebServiceString(url, "http://ns/", "http://ns/", "echo", new PropertyInfo[]{pi}));
    }
}
