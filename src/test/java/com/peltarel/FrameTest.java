/*
 * Drives the app's screens under Robolectric: splash routing, intro paging, drawer entries, home
 * cards, the results calendar, the about screen and the interstitial fallback. Every test starts
 * as a guest because setup signs out; the signIn helper creates a Firebase user and writes the
 * preference keys that the screens read for the logged-in state. Fragment changes, Firebase
 * callbacks and drawer animations only advance when the main looper or the view tree is pushed, so
 * most taps are followed by idle, settle or a looper-driven wait before asserting. Started
 * activities are read from the shadow's queue with nextClass and tapCard.
 */
package com.peltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import base.BaseActivityInterstitialAdMob;
import com.fentaza.exercises.base.BaseMyBodyActivity;
import com.fentaza.exercises.base.BaseWeightControlActivity;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.fragments.AlarmFragment;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.leositesbase_lib.activity.BaseInterstitialAd;
import com.facebook.internal.FacebookInitProvider;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    private PreferenceExerciseManager pem;

    @Before
    public void setUp() {
        // Writes from these tests go into the same default preferences the screens read.
        pem = new PreferenceExerciseManager(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signOut();
        // The platform starts the manifest's providers before the app; Robolectric leaves that out.
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
    }

    @Test
    public void startOpensIntroOnFirstRunAndHomeAfter() throws Exception {
        assertEquals("peltarel", FirebaseApp.getInstance().getOptions().getProjectId()); // set up by the Application
        // A fresh install still has the intro flag on, so the splash routes to the intro.
        assertEquals(IntroActivity.class.getName(), startFromSplash());
        pem.setDemoIntro(false);
        assertEquals(Home.class.getName(), startFromSplash());
    }

    @Test
    public void introButtonsPageAndLeave() {
        // Left is hidden on the first page, and right moves one page forward.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        Button left = intro.findViewById(R.id.leftButton), right = intro.findViewById(R.id.rightButton);
        assertEquals(View.INVISIBLE, left.getVisibility());
        right.performClick();
        assertEquals(1, pager.getCurrentItem());
        left.performClick();
        assertEquals(0, pager.getCurrentItem());
        right.performClick();
        right.performClick();
        // On the third page the left button turns into skip; pressing it opens Home and clears the
        // intro flag.
        assertEquals(intro.getString(R.string.button_skip), left.getText().toString());
        left.performClick();
        assertEquals(Home.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertFalse(pem.showDemoIntro());

        IntroActivity second = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Button next = second.findViewById(R.id.rightButton);
        // Three forward taps from the first page go past the last page and open the login screen.
        for (int i = 0; i < 3; i++) next.performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        Home home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        select(home, R.id.nav_help);
        // The help fragment is only added after the drawer's close animation ends, which settle
        // drives by drawing.
        assertNull(home.findViewById(R.id.helpText)); // the help screen waits for the drawer to close
        settle(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(home.getString(R.string.rulesDesc), ((TextView) home.findViewById(R.id.helpText)).getText().toString());

        select(home, R.id.nav_result); // guests sign in first
        assertEquals(NewLoginActivity.class.getName(), nextClass(home));
        select(home, R.id.nav_alarm);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.containerShare) instanceof AlarmFragment);
        select(home, R.id.nav_about);
        assertEquals(AboutUs.class.getName(), nextClass(home));
        select(home, R.id.nav_feedback);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        select(home, R.id.nav_settings);
        // Settings is started for a result with request code 1.
        assertEquals(1, shadowOf(home).getNextStartedActivityForResult().requestCode);

        // back: to home, then a hint, then exit
        home.onBackPressed();
        idle();
        assertNotNull(home.findViewById(R.id.recyclerView));
        home.onBackPressed();
        assertEquals(home.getString(R.string.backPress), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void headerSendsGuestsToLoginAndUsersToProfile() {
        ActivityController<Home> guestScreen = Robolectric.buildActivity(Home.class).setup();
        header(guestScreen.get()).performClick();
        assertEquals(NewLoginActivity.class.getName(), nextClass(guestScreen.get()));
        // Pausing and stopping the guest screen takes it out of the foreground before the
        // signed-in Home is built.
        guestScreen.pause().stop();

        signIn();
        Home user = home();
        assertEquals("ana@example.com", ((TextView) header(user).findViewById(R.id.email)).getText().toString());
        header(user).performClick();
        Intent profile = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(NewProfileActivity.class.getName(), profile.getComponent().getClassName());

        // Signing out of Firebase clears the local session flag and resets the header text, once
        // the looper delivers the auth change.
        FirebaseAuth.getInstance().signOut(); // the server session ended: the local one is wiped
        idle();
        assertFalse(pem.isAuthenticated());
        assertEquals(user.getString(R.string.login), ((TextView) header(user).findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void cardsOpenTheirScreensAndGuestsSignInFirst() throws Exception {
        Home guest = home();
        ((RecyclerView) guest.findViewById(R.id.recyclerView)).scrollBy(0, 40);
        assertTrue(guest.findViewById(R.id.toolbarLollipop).getTranslationY() < 0); // the toolbar hides
        // Cards that open ActivityFragment are matched by their TYPE extra, the others by class
        // name; guest cards that need an account lead to login.
        String[] guestTargets = {"2", NewLoginActivity.class.getName(), "1", NewLoginActivity.class.getName(), "4", "3",
                NewLoginActivity.class.getName()}; // the last: remove ads
        for (int i = 0; i < 7; i++) {
            Intent next = tapCard(guest, i);
            String got = next.getComponent().getClassName().equals(ActivityFragment.class.getName())
                    ? String.valueOf(next.getIntExtra("TYPE", -1)) : next.getComponent().getClassName();
            assertEquals("card " + i, guestTargets[i], got);
        }
        LinearLayout main = guest.findViewById(R.id.lytFrgMain);
        // For a guest the last child of the main layout is an image banner, shown here while
        // offline.
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof ImageView); // offline banner


        ActivityController<Home> resumed = Robolectric.buildActivity(Home.class).setup().pause().resume();
        // Reads RecyclerView's private listener list by reflection; exactly one entry after a
        // pause and a second resume means resuming adds no duplicate toolbar listener.
        java.lang.reflect.Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true); // one toolbar listener after the second resume
        assertEquals(1, ((java.util.List<?>) listeners.get(resumed.get().findViewById(R.id.recyclerView))).size());

        signIn();
        pem.setPremium(true);
        Home user = home();
        // A premium user gets six cards because the remove-ads card is left out.
        assertEquals(6, ((RecyclerView) user.findViewById(R.id.recyclerView)).getAdapter().getItemCount()); // no remove ads
        assertEquals(BaseWeightControlActivity.class.getName(), tapCard(user, 1).getComponent().getClassName());
        assertEquals(BaseMyBodyActivity.class.getName(), tapCard(user, 3).getComponent().getClassName());
        // Premium also leaves the main layout with only its content child and no banner.
        assertEquals(1, ((LinearLayout) user.findViewById(R.id.lytFrgMain)).getChildCount()); // no ads
    }

    @Test
    public void resultsMarkTrainingDaysAndShowTheDaySummary() {
        signIn();
        Rutina own = new Rutina();
        own.setUuid("own-1");
        own.setName("Morning");
        DataBaseManagerLocal.getDataBaseLocal().addMyRoutine(own);
        Calendar today = Calendar.getInstance();
        Calendar other = (Calendar) today.clone();
        // Picks another day in the same month: the 2nd when today is the 1st, else the 1st.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        // Today gets two trainings: 3725 s = 62 min 5 s and 60 s, so the total is 3785 s = 63:05,
        // with 30 + 12 = 42 kcal.
        addTraining(today, 8, 3725, 30);
        addTraining(today, 18, 60, 12);
        addTraining(other, 9, 300, 50);

        Home home = home();
        select(home, R.id.nav_result);
        CompactCalendarView calendar = home.findViewById(R.id.compactcalendar_view);
        assertEquals(2, calendar.getEvents(today.getTime()).size());
        // Each event carries the name of its routine, looked up from the own routine stored above.
        assertEquals("Morning", calendar.getEvents(other.getTime()).get(0).getData());

        // No dialog before the tap, so the one read afterwards is the day summary.
        assertNull(ShadowDialog.getLatestDialog());
        tapDay(calendar, today);
        Dialog summary = ShadowDialog.getLatestDialog();
        LinearLayout rows = summary.findViewById(R.id.contentCalendarItem);
        assertEquals(2, rows.getChildCount());
        // The first row is the 8 o'clock training, shown as minutes and seconds.
        assertEquals("62:05 min.", ((TextView) rows.getChildAt(0).findViewById(R.id.duration)).getText().toString());
        assertEquals("63:05 min.", ((TextView) summary.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals("42 kCal.", ((TextView) summary.findViewById(R.id.tvCalories)).getText().toString());
    }

    @Test
    public void aboutShowsVersionAndActions() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.aboutAppName)).getText().toString());
        // Only the prefix is checked, so the test does not depend on the build's version number.
        assertTrue(((TextView) about.findViewById(R.id.aboutVersion)).getText().toString().startsWith(about.getString(R.string.version) + " "));
        about.findViewById(R.id.btnRate).performClick();
        assertEquals(about.getString(R.string.store_page_in), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(about.getString(R.string.store_page)));
        about.findViewById(R.id.btnProjects).performClick();
        assertEquals(about.getString(R.string.url), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btnClose).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void interstitialFallsBackToThePromotionScreen() {
        BaseActivityInterstitialAdMob host = Robolectric.buildActivity(BaseActivityInterstitialAdMob.class).setup().get();
        // Loading is expected to yield no ad here, so showing falls back to the in-app promotion
        // screen started for a result.
        host.loadAdInterstitial(host);
        idle();
        boolean[] closed = {false};
        host.showInterstitialAndFinishApp(() -> closed[0] = true);
        Intent promo = shadowOf(host).getNextStartedActivityForResult().intent;
        BaseInterstitialAd ad = Robolectric.buildActivity(BaseInterstitialAd.class, promo).setup().get();
        assertEquals(promo.getStringExtra("TITLE_AD"), ((TextView) ad.findViewById(R.id.adTitle)).getText().toString());
        assertNotNull(((ImageView) ad.findViewById(R.id.adImage)).getDrawable());
        ad.findViewById(R.id.adInstall).performClick();
        assertEquals(promo.getStringExtra("URL_1"), shadowOf(ad).getNextStartedActivity().getDataString());
        ad.findViewById(R.id.adClose).performClick();
        assertTrue(ad.isFinishing());
        // Returning the promotion's result is what fires the close callback.
        shadowOf(host).receiveResult(promo, Activity.RESULT_OK, null);
        assertTrue(closed[0]);
        shadowOf(host).clearNextStartedActivities();

        // With premium set nothing is shown: the activity finishes at once and starts nothing.
        pem.setPremium(true); // no ads: the screen just closes
        BaseActivityInterstitialAdMob premium = Robolectric.buildActivity(BaseActivityInterstitialAdMob.class).setup().get();
        premium.loadAdInterstitial(premium);
        premium.showInterstitialAndFinishApp(() -> closed[0] = false);
        assertTrue(premium.isFinishing());
        assertNull(shadowOf(premium).getNextStartedActivity());
    }

    /**
     * The splash screen hands off after background work, so each round sleeps 100 ms of real time
     * and advances the looper 100 ms, for at most 80 rounds (about 16 s), and returns null if
     * nothing started.
     */
    private String startFromSplash() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        for (int i = 0; i < 80; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next.getComponent().getClassName();
        }
        return null;
    }

    private Home home() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Lets posted work such as fragment setup and auth callbacks finish before the test
        // touches views.
        idle();
        return home;
    }

    private void signIn() {
        // The preference keys written below are the ones the screens read to treat the user as
        // logged in; the Firebase user alone is not enough for them.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@example.com", "secret1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isAuthenticated", true).putString("name", "Ana").putString("email", "ana@example.com").commit();
    }

    private static void select(Home home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static View header(Home home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navHeaderLayout);
    }

    private static String nextClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for positions that are
     * not laid out; returns the next started activity, or null if the tap started none.
     */
    private static Intent tapCard(Home home, int position) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static void addTraining(Calendar day, int hour, int seconds, int kcal) {
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        Training t = new Training();
        t.setUuid(UUID.randomUUID().toString());
        t.setUuidRutina("own-1");
        // Locale.US keeps ASCII digits in the stored date whatever the default locale is.
        t.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(at.getTime()));
        t.setTime(seconds);
        t.setCalories(kcal);
        DataBaseManagerLocal.getDataBaseLocal().addTraining(t);
    }

    /** Taps the day's cell: row 0 holds the weekday names, weeks start on Monday. */
    private static void tapDay(CompactCalendarView calendar, Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // (DAY_OF_WEEK + 5) % 7 turns Sunday=1…Saturday=7 into a Monday-first column: Monday gives
        // 0, Sunday 6. If the 1st is a Wednesday (4), it sits in column 2, so the 10th is cell 2 +
        // 9 = 11, column 4, week row 1.
        int cell = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
        int w = calendar.getWidth() / 7, h = calendar.getHeightPerDay(), pad = 40; // the calendar's own inset
        // Week rows start one row down, below the weekday names; for cell 11, x = 40 + 4·w and y =
        // 40 + 2·h.
        float x = pad + (cell % 7) * w, y = pad + (cell / 7 + 1) * h;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, are read as a tap on that day.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Drawer animations only advance when drawn. */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // At least 1×1 because Bitmap.createBitmap throws on a zero width or height before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Sixty draws with 20 ms each give 1.2 s of animation time.
        for (int i = 0; i < 60; i++) {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void idle() {
        // Unlike the DataTest helper this moves the clock 200 ms, so short delayed posts also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
