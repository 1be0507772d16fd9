/*
 * Checks the body, weight, alarm, calendar and ad-removal payment screens under Robolectric. Views
 * inside dialogs are found by type with find, in layout order, and background answers arrive only
 * when the main looper is idled. The payment tests choose the purchase outcome through IabHelper's
 * test flag and the validation service through SoapServer on port 8089. tearDown undoes both and
 * signs out, so no test carries state into the next.
 */
package com.peltarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.fentaza.exercises.base.BaseMyBodyActivity;
import com.fentaza.exercises.base.BaseWeightControlActivity;
import com.fentaza.exercises.base.NewBaseAlarm;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.model.AlarmExerciseReceiver;
import com.fentaza.exercises.model.AlarmPreference;
import com.fentaza.exercises.model.CalendarPreference;
import com.fentaza.exercises.model.BootReceiver;
import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilPurchase.IabHelper;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.peltarel.fragments.CalendarFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import soapws.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class BodyPayTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @After
    public void tearDown() {
        IabHelper.setTestPurchaseCompletes(false);
        SoapServer.stop();
        FirebaseAuth.getInstance().signOut();
    }

    private void signIn() {
        // A random address makes every call a new account. The creation result is not awaited
        // here.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(java.util.UUID.randomUUID() + "@example.com", "secret1");
        // userId gets a fixed text, not the Firebase uid.
        prefs.edit().putBoolean("isAuthenticated", true).putString("userId", "user@example.com").commit();
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // A pre-order walk checks the root before its children, so get(0) is the first match in
        // layout order.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    private static AlertDialog dialog() {
        // Cast to the androidx AlertDialog. The dialog on Home's card, in tapRemoveAds, is the
        // platform class instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void weightControlListsAddedWeightsNewestFirst() {
        signIn();
        BaseWeightControlActivity activity = Robolectric.buildActivity(BaseWeightControlActivity.class).setup().get();
        // The weights are typed with a comma, and 71 is shown back as 71,0.
        for (String weight : new String[]{"70,5", "71"}) {
            activity.findViewById(R.id.btnAddWeight).performClick();
            find(dialog().getWindow().getDecorView(), EditText.class).get(0).setText(weight);
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        LinearLayout list = activity.findViewById(R.id.weightList);
        assertEquals(2, list.getChildCount());
        // The newest weight is listed first, and the stored current weight becomes that newest
        // value, 71.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().endsWith("71,0 kg"));
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().endsWith("70,5 kg"));
        assertEquals(71f, new PreferenceExerciseManager(context).getWeight(), 0.001);
    }

    @Test
    public void myBodyShowsStoredDataAndBodyMassIndex() {
        PreferenceExerciseManager pem = new PreferenceExerciseManager(context);
        pem.setWeight(70);
        pem.setHeight(175);
        pem.setGender(2);
        pem.setBirthday("01-02-1990");
        Activity activity = Robolectric.buildActivity(BaseMyBodyActivity.class).setup().get();
        // BMI is weight / height²: 70 / 1.75² ≈ 22.86, shown with one decimal as 22,9.
        assertTrue(((TextView) activity.findViewById(R.id.tvBodyImc)).getText().toString().endsWith("22,9"));
        // Gender 2 reads as Female.
        assertTrue(((TextView) activity.findViewById(R.id.tvBodyGender)).getText().toString().endsWith("Female"));
        assertTrue(((TextView) activity.findViewById(R.id.tvBodyBirthday)).getText().toString().endsWith("01-02-1990"));
    }

    @Test
    public void alarmIsScheduledFiredKeptOnServerRearmedAtBootAndDeleted() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("alarm@example.com", "secret1");
        signIn();
        NewBaseAlarm activity = Robolectric.buildActivity(NewBaseAlarm.class).setup().get();
        activity.findViewById(R.id.btnAddAlarm).performClick();
        View form = dialog().getWindow().getDecorView();
        EditText name = find(form, EditText.class).get(0);
        assertEquals(context.getString(R.string.defaulAlarmName), name.getText().toString());
        name.setText("Morning");
        TimePicker time = find(form, TimePicker.class).get(0);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        List<CheckBox> days = find(form, CheckBox.class);
        // The checkboxes are taken in layout order. Indexes 1 and 3 become the alarm's days, as
        // the days list checked later shows.
        days.get(1).setChecked(true);
        days.get(3).setChecked(true);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        AlarmExercise alarm = new AlarmPreference(context).getAlarms().get(0);
        assertEquals(5, String.valueOf(alarm.getId()).length());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // One repeating alarm per chosen day, each repeating weekly (INTERVAL_DAY × 7).
        assertEquals(2, alarms.getScheduledAlarms().size());
        HashSet<Integer> codes = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            codes.add(shadowOf(scheduled.operation).getRequestCode());
            assertEquals(AlarmManager.INTERVAL_DAY * 7, scheduled.interval);
        }
        // Request codes are id × 10 + day: id 12345 with days 1 and 3 gives 123451 and 123453.
        // With five-digit ids these stay within int.
        assertEquals(new HashSet<>(Arrays.asList(alarm.getId() * 10 + 1, alarm.getId() * 10 + 3)), codes);

        // Fired: the request code leads back to the alarm, whose name is the notification's text.
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        // The saved intent of the first scheduled alarm is handed to the receiver as if the alarm
        // had fired.
        new AlarmExerciseReceiver().onReceive(context, fired);
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Morning", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Home.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Kept on the database stand-in: a login on a new device reads it back and arms it.
        new AlarmPreference(context).removeAlarm(alarm.getId());
        new AlarmExerciseReceiver().cancelAlarm(context, alarm, 1);
        new AlarmExerciseReceiver().cancelAlarm(context, alarm, 3);
        // With the alarm removed locally and both days cancelled, fetching from the server
        // restores its days and arms both again.
        FirebaseManager.getAlarms();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1, 3), new AlarmPreference(context).getAlarm(alarm.getId()).getDays());
        assertEquals(2, alarms.getScheduledAlarms().size());

        // A reboot drops the alarm manager's alarms; the boot broadcast sets them again.
        new AlarmExerciseReceiver().cancelAlarm(context, alarm, 1);
        new AlarmExerciseReceiver().cancelAlarm(context, alarm, 3);
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The boot receiver re-arms both days from the locally stored alarm.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms.getScheduledAlarms().size());

        activity.findViewById(R.id.btnDeleteAlarm).performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertTrue(new AlarmPreference(context).getAlarms().isEmpty());
        prefs.edit().clear().commit();
        // With the local preferences cleared, a new fetch does not bring the alarm back.
        FirebaseManager.getAlarms();
        ShadowLooper.idleMainLooper();
        assertNull(new AlarmPreference(context).getAlarm(alarm.getId()));
    }

    @Test
    public void splashWeightKgRoundsGramsToHundreds() {
        // The activity is only built, not set up, so getWeightKg runs outside the activity
        // lifecycle.
        Splash splash = Robolectric.buildActivity(Splash.class).get();
        // Grams become kg and tenths, rounded to the nearest 100 g. 2750 gives 2.75, rounded half
        // up to 2 and 8. 2960 carries into the kg as 3 and 0. 72449 gives 72 and 4.
        assertArrayEquals(new Integer[]{2, 8}, splash.getWeightKg(2750));
        assertArrayEquals(new Integer[]{3, 0}, splash.getWeightKg(2960));
        assertArrayEquals(new Integer[]{72, 4}, splash.getWeightKg(72449));
    }

    @Test
    public void calendarFragmentMarksStoredDaysAndSumsADay() {
        // Three stored entries: two on one day with times 20 and 15, and one on another day. Only
        // the second has isOwnRoutine 0, with an English name.
        prefs.edit().putString("calendarItems", "[{fecha:'2026/03/04 10:00',routineName:'A',isOwnRoutine:1,time:20},"
                + "{fecha:'2026/03/04 18:00',routineName:'Piernas',routineNameEn:'Legs',isOwnRoutine:0,time:15},{fecha:'2026/03/09 09:00',routineName:'C',isOwnRoutine:1,time:5}]").commit();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CalendarFragment fragment = CalendarFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        CompactCalendarView calendar = host.findViewById(R.id.compactcalendar_view);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 4, 0, 0, 0);
        // Each stored entry adds one event to its day: two on the first day, one on the second.
        assertEquals(2, calendar.getEvents(day.getTime()).size());
        day.set(Calendar.DAY_OF_MONTH, 9);
        assertEquals(1, calendar.getEvents(day.getTime()).size());
        calendar.scrollRight(); // no toolbar was set

        fragment.showDayResume(new ArrayList<>(new CalendarPreference(context).getCalendarItems().subList(0, 2)));
        // The day's total adds the two entries' time fields: 20 + 15 = 35.
        assertEquals("35", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTotal)).getText().toString());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals("Legs"))); // catalogue routine, named in English
    }

    /** Home's remove-ads card: a guest gets the login, a user the dialog, whose button opens the payment. */
    private ShadowActivity.IntentForResult tapRemoveAds() {
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView cards = home.findViewById(R.id.recyclerView);
        // The card at position 6 is bound only after scrolling to it. Without the scroll,
        // findViewHolderForAdapterPosition can return null.
        cards.scrollToPosition(6);
        ShadowLooper.idleMainLooper();
        cards.findViewHolderForAdapterPosition(6).itemView.performClick();
        // Only a signed-in user gets the confirming dialog here.
        if (new PreferenceExerciseManager(context).isAuthenticated()) {
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Cleared so a later check on home sees only newly started activities.
        shadowOf(home).clearNextStartedActivities();
        return started;
    }

    private PaymentsActivity startPayments() {
        ShadowActivity.IntentForResult started = tapRemoveAds();
        assertEquals(452, started.requestCode);
        PaymentsActivity activity = Robolectric.buildActivity(PaymentsActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void guestIsSentToSignInFirst() {
        ShadowActivity.IntentForResult login = tapRemoveAds();
        assertEquals(NewLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A fragment's startActivityForResult puts its own index in the upper 16 bits of the code,
        // so only the lower 16 bits are compared.
        assertEquals(3211 & 0xffff, login.requestCode & 0xffff); // started from the fragment

        // Started directly by a guest, the payment screen itself asks for login with code 8080,
        // and a cancelled login finishes it.
        PaymentsActivity activity = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent signIn = started.intent;
        assertEquals(NewLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(8080, started.requestCode);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidPurchaseEndsWithoutTheYearAndAPaidYearShowsNoAds() {
        signIn();
        // With the test purchase flag off, the purchase never completes. The screen finishes
        // without the year and starts nothing.
        PaymentsActivity activity = startPayments();
        assertTrue(activity.isFinishing());
        assertFalse(prefs.getBoolean("noAdsYear", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        prefs.edit().putBoolean("noAdsYear", true).commit(); // Home hides the card then: started directly
        activity = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        // When the year is already held, only the no-ads message shows, and confirming it finishes
        // the screen.
        assertEquals(context.getString(R.string.noAds), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidPurchaseIsValidatedByTheServiceAndGivesAYearWithoutAds() throws Exception {
        signIn();
        IabHelper.setTestPurchaseCompletes(true);
        // Unreachable service: a payment error, no year.
        SoapServer.stop();
        PaymentsActivity activity = startPayments();
        waitFor(activity);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.getBoolean("noAdsYear", false));

        // Restarted on port 8089, validation succeeds and Home is started.
        SoapServer.start(8089);
        activity = startPayments();
        waitFor(activity);
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("noAdsYear", false));
        // 365L makes the product a long, since 365 × 24 × 3600 × 1000 = 31,536,000,000 ms is past
        // int's range. The stored expiry may differ from this by up to two days.
        long yearOn = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;
        assertEquals(yearOn, prefs.getLong("expirationNoAdsYear", 0), 2L * 24 * 3600 * 1000);
        // ShowPublicity false means no ads while the year holds.
        assertFalse(((FentazaBaseApp) context).ShowPublicity());
    }

    /** The service call runs off the main thread; its answer comes back on it. */
    private void waitFor(Activity activity) throws InterruptedException {
        // Waits up to 200 × 25 ms = 5 s. peek leaves the started intent in place for the assertion
        // that follows.
        for (int i = 0; i < 200 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void expiredYearWithoutAdsEndsAtTheNextStart() {
        // The year expired one second ago, so creating Splash clears the flag and ads show again.
        prefs.edit().putBoolean("noAdsYear", true).putLong("expirationNoAdsYear", System.currentTimeMillis() - 1000).commit();
        Robolectric.buildActivity(Splash.class).create();
        assertFalse(prefs.getBoolean("noAdsYear", false));
        assertTrue(((FentazaBaseApp) context).ShowPublicity());

        // With 100 s still left, the flag survives the next start.
        prefs.edit().putBoolean("noAdsYear", true).putLong("expirationNoAdsYear", System.currentTimeMillis() + 100000).commit();
        Robolectric.buildActivity(Splash.class).create();
        assertTrue(prefs.getBoolean("noAdsYear", false));
    }
}
