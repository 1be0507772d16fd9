/*
 * Shows either one exercise or a routine run, and in a run it steps through the routine's
 * exercises with countdown timers, rest periods, tick sounds and spoken prompts. onCreate reads
 * the intent extras, loads the routine's exercises from an asset XML file when the routine arrives
 * without them, and shows the first one. initRoutine then starts the first countdown, either
 * directly or from the speech engine's init callback. From there the timers chain: a rest
 * countdown leads into an exercise countdown, and that one loads the next exercise and starts
 * another rest, until the last exercise ends in finalProcessRoutine. There the run is saved and
 * the end dialogs are shown. The fields timerIniciado, lPauseTimeRemaining and bIsInRest are
 * shared by the timers, dialogs and buttons, and they decide whether a start is allowed and what a
 * resume rebuilds.
 */
package com.fentaza.exercises.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Movie;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivityInterstitialAdMob;

import com.fentaza.exercises.ReadXmlFile;
import com.fentaza.exercises.SoundUtil;
import com.fentaza.exercises.TimerUtil;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.utilsExercises.InternetAsyncTask;
import com.fentaza.exercises.objects.Exercise;
import com.fentaza.exercises.objects.GifView;
import com.fentaza.exercises.objects.Routine;
import com.fentaza.fentaza_exercises_lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The values that subclasses pass in through the setters are read in onCreate, in the dialogs and
 * in finalProcessRoutine, so they must be set before those run. admobInterstitial, for example, is
 * handed to SetAdUnitId inside onCreate.
 */
public class BaseExerciseDetail extends BaseActivityInterstitialAdMob {

    private TextView txtTitle, txtSubTitle, txtDesc, txtMessageBottom;
    private GifView gifView;
    private Routine routine;
    private Exercise exercise;
    private Button btnWatch;
    private ImageButton btnNext, btnPrevious;
    private RelativeLayout bottomBar;
    /**
     * Index of the exercise on screen within the routine's exercise lists. It starts at 0 in a
     * run, or at the POSITION extra otherwise, and it is moved by goNext, goPrevious and the
     * exercise timer's onFinish.
     */
    private int position;
    /**
     * The POSITION extra as it was received. A value of -1 marks a timed routine run, which gets
     * the bottom bar, the menu, the back confirmation and the timers. Any other value just
     * displays the exercise at that index.
     */
    private int pos;
    private int page;

    private String admobInterstitial;
    private SoundUtil soundUtil;
    private TimerUtil timerUtil;

    /**
     * String resource ids given to getString for the message and positive button of the back
     * dialog and of the finish dialog.
     */
    private int returnRoutines;
    private int returnAlert;
    private int finishRoutine;
    private int finish;
    /**
     * Screens opened by finalProcessRoutine: _homeClass for the plain ending, and
     * _activityFragmentClass with a TYPE extra of 3 for stretch or 2 for workouts.
     */
    private Class<?> _homeClass;
    private Class<?> _activityFragmentClass;
    private Class<?> _alarmClass;
    /**
     * Checked against 1 and 2. With 1, finishing a warm-up offers workouts. With 2, finishing a
     * warm-up returns RESULT_OK, and toolbar up returns RESULT_CANCELED.
     */
    private int appID;

    //TTS
    private boolean bTTSEnabled = false;
    /**
     * Created only when the tts_routine preference is on. bTTSEnabled turns true only after the
     * engine has started and accepted the language, so every speak call in this class checks that
     * flag first.
     */
    private TextToSpeech tts = null;    //To Text Speech

    //Timer
    private boolean timerIniciado = false; //for timer
    /**
     * The timer now counting, or null once it has been cancelled. timerIniciado is true while it
     * runs, and startTimers and startTimersWithRest do nothing while it is set.
     */
    private CountDownTimer mCountDownTimer = null;
    /**
     * Milliseconds left at the last tick, used when a paused countdown is resumed. onFinish resets
     * it to 0, so after a countdown ends there is nothing to resume.
     */
    private long lPauseTimeRemaining = 0;
    /**
     * True while the current or paused countdown is a rest. startTimers builds a rest timer rather
     * than an exercise timer when it is set, so a resumed rest stays a rest.
     */
    private boolean bIsInRest = false;
    private int iLastSecond = -1; //to mark when second change
    /**
     * Tick interval of every CountDownTimer here; with 1000 ms, onTick fires about once per
     * second.
     */
    private int iMilliseconds = 1000;
    /**
     * Exercise length stored by startTimersWithRest. A rest that is paused and then resumed
     * through startTimers can still chain into the exercise countdown because of it.
     */
    private long lTimeForExerciseRest = 0;
    private boolean bIsRoutine = false;
    private String sCurrentExerciseTTS = "";
    /**
     * One-shot change-side prompt for non-routine lists. It fires once, when the seconds left drop
     * to iTimeChange, which is half the exercise length, and then bChangeSide is cleared.
     */
    private boolean bChangeSide = false;
    private int iTimeChange = -1;
    private int iSecondsWorked = 0; //exercise seconds of the run, for the training record
    private static final float MET = 6f; //energy of home calisthenics, kcal per kg and hour

    /**
     * bLoadInterstitial is true once an interstitial has been requested, and finalProcessRoutine
     * does nothing unless it is set. interstitialFinish turns true after the interstitial is
     * shown, and it stops initRoutine from starting another run.
     */
    private boolean bLoadInterstitial = false;
    private boolean interstitialFinish = false;
    private boolean bIsWarmUp = false;

    //included toolbar
    private Toolbar toolbar;

    public void setHomeClass(Class<?> _homeClass) {
        this._homeClass = _homeClass;
    }

    public void setActivityFragmentClass(Class<?> _activityFragmentClass) {
        this._activityFragmentClass = _activityFragmentClass;
    }

    public void setAlarmClass(Class<?> _alarmClass) {
        this._alarmClass = _alarmClass;
    }

    /**
     * Only the values 1 and 2 are compared anywhere in this class; other values take neither
     * warm-up branch and leave the up result unset.
     */
    public void setAppID(int appID) {
        this.appID = appID;
    }

    public void setAdmobInterstitial(String admobInterstitial) {
        this.admobInterstitial = admobInterstitial;
    }

    /**
     * Resource ids, not text; they are resolved with getString when the dialog is built.
     */
    public void setReturnRoutines(int returnRoutines) { this.returnRoutines = returnRoutines; }

    public void setReturnAlert(int returnAlert) { this.returnAlert = returnAlert; }

    public void setFinishRoutine(int finishRoutine) { this.finishRoutine = finishRoutine; }

    public void setFinish(int finish) { this.finish = finish; }

    ////////////////////////////////////////////////
    /////Init - Create

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //First creates SoundUtil and set as disable
        //Then initRoutine() will set according to settings
        soundUtil = new SoundUtil(this);
        timerUtil = new TimerUtil(this);
        bTTSEnabled = false;
        soundUtil.setTickEnabled(false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_exercises);

        /*
        * Added in the toolbar and the correct xml layout file.
        * will be selected depending on the android version are using
        * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the Lollipop toolbar is used and both the other toolbar and the
            // shadow view are hidden. Older versions keep the shadow view beside the pre-Lollipop
            // toolbar.
            toolbar = (Toolbar) findViewById(R.id.toolbarLollipop);
            findViewById(R.id.toolbarPreLollipop).setVisibility(View.GONE);
            findViewById(R.id.shadowView).setVisibility(View.GONE);
        } else {
            toolbar = (Toolbar) findViewById(R.id.toolbarPreLollipop);
            findViewById(R.id.toolbarLollipop).setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With appID 2 the caller receives RESULT_CANCELED when leaving through the up
                // arrow, while a finished warm-up reports RESULT_OK.
                if (appID == 2) {
                    setResult(Activity.RESULT_CANCELED);
                }
                onBackPressed();
            }
        });

        //Element of TextView
        txtMessageBottom = (TextView) findViewById(R.id.txtMessageBottom);
        // Hidden until showMessage first displays a prompt.
        txtMessageBottom.setVisibility(View.GONE);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSubTitle = (TextView) findViewById(R.id.txtSubTitle);
        txtDesc = (TextView) findViewById(R.id.txtDescription);

        gifView = (GifView) findViewById(R.id.gifView);
        btnWatch = (Button) findViewById(R.id.btnWatch);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);

        //from exercise list or routine list
        routine = getIntent().getParcelableExtra("ROUTINE");
        // A routine takes precedence: when ROUTINE is present, the EXERCISE extra is ignored for
        // display.
        exercise = (Exercise) getIntent().getSerializableExtra("EXERCISE");
        pos = getIntent().getIntExtra("POSITION", 0);
        page = getIntent().getIntExtra("PAGE", 0);

        toolbar.setTitle(getIntent().getStringExtra("TITLE"));

        // In a run (-1) the display starts at exercise 0 and the bottom bar is shown. Any other
        // POSITION shows just that exercise, with no navigation bar.
        if (pos == -1) {
            position = 0;
            bottomBar.setVisibility(View.VISIBLE);

        } else {
            String title = getIntent().getStringExtra("TITLE");
            getSupportActionBar().setTitle(title);
            position = pos;
            bottomBar.setVisibility(View.GONE);
        }

        // This sets the final title, overriding the earlier setTitle calls. It uses the TITLE
        // extra, or the workouts title when the extra is null or empty.
        if (getIntent().getStringExtra("TITLE") == null || getIntent().getStringExtra("TITLE").isEmpty()) {
            getSupportActionBar().setTitle(getString(R.string.title_workouts));

        } else {
            getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        }

        // Titles equal to the warm-up or stretch string are not treated as routines. Any other
        // title sets bIsRoutine, which enables the per-second speech, the preparation prompt and
        // the three-option end dialog.
        if (this.routine != null) {
            //Check if the selection is a routine, stretch or warm up
            if (routine.getTitle().compareTo(getString(R.string.title_section_warmup)) == 0 ||
                    routine.getTitle().compareTo(getString(R.string.title_stretch)) == 0) {

                if (routine.getTitle().compareTo(getString(R.string.title_section_warmup)) == 0) {
                    bIsWarmUp = true;
                }
            } else {
                bIsRoutine = true; //and set flag of routine
            }

            txtTitle.setText(routine.getTitle());

            // A routine that arrives without exercises is filled from the asset named after its
            // id; an id of 4 reads "r4.xml". The stream is closed by try-with-resources once
            // readMoreDataRoutine has parsed it.
            if (routine.getExercisesRoutine() == null || routine.getExercisesRoutine().isEmpty()) {
                try {
                    //Load more data of routine from the xml file
                    AssetManager assetManager = getResources().getAssets();
                    String strFile = "r" + String.valueOf(routine.getId()) + ".xml";

                    XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = pullParserFactory.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                    ReadXmlFile xmlReader = new ReadXmlFile();

                    try (InputStream inStream = assetManager.open(strFile)) {
                        parser.setInput(inStream, null);
                        xmlReader.readMoreDataRoutine(routine, parser);
                    }

                    //Load data and first exercise if not error loading xml
                    if (!routine.getExercisesRoutine().isEmpty()) {
                        loadExerciseFromRoutine(position);

                        // In a run the GIF stays still until a countdown starts it; it plays only
                        // during exercise time.
                        if (pos == -1) {
                            gifView.setPaused(true);   //Initially is paused but if start button start animation
                        }
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                loadExerciseFromRoutine(position);
                if (pos == -1) {
                    gifView.setPaused(true);   //Initially is paused but if start button start animation
                }
            }
        } else if (exercise != null) {
            //Single exercise
            txtTitle.setVisibility(View.GONE);
            // A single exercise shows its title and text here, because loadExercise only sets the
            // GIF and the change-side flag.
            txtSubTitle.setText(exercise.getTitulo());
            txtDesc.setText(exercise.getTexto());
            loadExercise();
        }

        loadAd((LinearLayout) findViewById(R.id.lytFrgMain));

        SetAdUnitId(admobInterstitial);
        //For interstitial
        if (!bLoadInterstitial) {
            loadAdInterstitial(this);
            bLoadInterstitial = true;
        }
        // Runs last, because it may start a countdown that needs the views and the loaded exercise
        // list.
        initRoutine();
    }

    @Override
    public void onBackPressed() {

        // A running countdown is stopped, but lPauseTimeRemaining is kept, so Cancel in the dialog
        // can resume from the same point.
        if (this.timerIniciado) {
            soundUtil.releaseSoundPool();
            gifView.setPaused(true);   //To stop the animation
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            timerIniciado = false;
            btnWatch.setBackgroundResource(R.drawable.btn_play);
        }

        // Only a run asks for confirmation; the dialog cannot be dismissed without choosing a
        // button.
        if (pos == -1) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(getResources().getString(returnRoutines))
                    .setPositiveButton(getResources().getString(returnAlert), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The countdown is resumed only when time was left. During a rest the
                            // GIF stays paused, and startTimers rebuilds a rest timer because
                            // bIsInRest is still set.
                            if (lPauseTimeRemaining > 0) {
                                if (!bIsInRest) {
                                    gifView.setPaused(false);   //To play the animation
                                }
                                startTimers(BaseExerciseDetail.this, lPauseTimeRemaining);  //restart
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The routine menu, whose action_next ends the whole run, exists only in a run.
        if (routine != null && pos == -1) {
            getMenuInflater().inflate(R.menu.routine, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pauses like back does, then asks whether to finish now. Confirming goes to
        // finalProcessRoutine, which saves the seconds worked so far.
        if (item.getItemId() == R.id.action_next) {

            if (timerIniciado) {
                soundUtil.releaseSoundPool();
                gifView.setPaused(true);   //To stop the animation
                mCountDownTimer.cancel();
                mCountDownTimer = null;
                timerIniciado = false;

                btnWatch.setBackgroundResource(R.drawable.btn_play);
            }

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(getResources().getString(finishRoutine))
                    .setPositiveButton(getResources().getString(finish), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finalProcessRoutine();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (lPauseTimeRemaining > 0) {
                                if (!bIsInRest) {
                                    gifView.setPaused(false);   //To play the animation
                                }
                                startTimers(BaseExerciseDetail.this, lPauseTimeRemaining);  //restart
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        // Every item, including action_next, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set sound settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // onPause released the sound pool through cancelTimers, so the tick is re-enabled here
        // when the preference allows. The countdown itself is not restarted: it stays paused with
        // lPauseTimeRemaining until startPause resumes it.
        boolean tickEnabled = settings.getBoolean("tick_routine", true);
        if(tickEnabled) {
            soundUtil.setTickEnabled(true);
            soundUtil.verifySoundPool(this);
        }
    }

    /**
     * Applies the tick and speech preferences and starts the first countdown of a run. A positive
     * routine rest length begins with a rest; otherwise the exercise countdown starts at once with
     * the GIF playing.
     */
    public void initRoutine() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean tickEnabled = settings.getBoolean("tick_routine", true);
        if (tickEnabled) {
            soundUtil.setTickEnabled(true);
            soundUtil.verifySoundPool(this);
        }

        boolean ttsEnabled = settings.getBoolean("tts_routine", true);
        if (ttsEnabled) {
            // When speech is on, the first timer is started from the init callback instead of
            // here, so the opening prompt is spoken only after the engine and language are ready.
            // The callback starts it on failure too.
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // The language comes from the language_list preference, defaulting to the
                        // device language. An unavailable language leaves bTTSEnabled false, so
                        // the run goes on silently.
                        final Locale loc = new Locale(settings.getString("language_list", Locale.getDefault().getLanguage()));
                        int result = tts.setLanguage(loc);
                        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                            bTTSEnabled = true;
                        }
                    }

                    //Only for a routine; an engine that failed to start leaves it without speech
                    if (routine != null && pos == -1 && !interstitialFinish) {
                        if (routine.getDescanso() > 0) {
                            startTimersWithRest(BaseExerciseDetail.this, routine.getDescanso(), routine.getExercisesRoutine().get(position).getTiempo());
                        } else {
                            gifView.setPaused(false);   //To play the animation
                            startTimers(BaseExerciseDetail.this, routine.getExercisesRoutine().get(position).getTiempo());
                        }
                    }
                }
            });
        } else if (routine != null && pos == -1 && !interstitialFinish) {
            if (routine.getDescanso() > 0) {
                startTimersWithRest(this, routine.getDescanso(), routine.getExercisesRoutine().get(position).getTiempo());
            } else {
                gifView.setPaused(false);   //To play the animation
                startTimers(this, routine.getExercisesRoutine().get(position).getTiempo());
            }
        }
    }

    ////////////////////////////////////////////////
    /////Pause
    @Override
    public void onPause() {
        // Pausing cancels the countdown and shows the play icon. lPauseTimeRemaining and bIsInRest
        // remain, so the countdown can later be resumed.
        gifView.setPaused(true);   //To stop the animation
        cancelTimers(true);
        // Cleared even when no timer existed, so that the next start call is not blocked.
        timerIniciado = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The engine is stopped and shut down, releasing its connection.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        cancelTimers(true);
        super.onDestroy();
    }

    ////////////////////////////////////////////////
    /////Timer
    public void startPause(View view) {

        // Acts as a toggle. When running it cancels the timer and shows play. When stopped it
        // resumes from lPauseTimeRemaining, and does nothing when that is 0.
        if (timerIniciado) {
            soundUtil.releaseSoundPool();
            gifView.setPaused(true);   //To stop the animation
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            timerIniciado = false;
            btnWatch.setBackgroundResource(R.drawable.btn_play);
        } else {
            if (lPauseTimeRemaining > 0) {  //If we have a pause time, use it for the timer
                if (!bIsInRest) {
                    gifView.setPaused(false);   //To play the animation
                }
                startTimers(BaseExerciseDetail.this, lPauseTimeRemaining);  //restart
            }
        }

    }

    /**
     * Releases the sound pool and drops the current timer. bPause picks the icon: play for a
     * pause, accent for a switch between exercises. The start methods refuse to run while
     * timerIniciado is set, so this must come before any restart.
     */
    private void cancelTimers(boolean bPause) {
        soundUtil.releaseSoundPool();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            timerIniciado = false;
            if (bPause)
                btnWatch.setBackgroundResource(R.drawable.btn_play);
            else
                btnWatch.setBackgroundResource(R.drawable.btn_accent);

        }
    }

    /**
     * Starts a countdown of lTime milliseconds, which is a rest when bIsInRest is set and an
     * exercise otherwise. Both kinds record the remaining time on every tick and run
     * doSoundsAndAnimations once per second change.
     */
    private void startTimers(final Context context, long lTime) {
        if (!timerIniciado) {
            timerIniciado = true;

            if (bIsInRest) {    //Timer for the Rest
                soundUtil.verifySoundPool(context);
                mCountDownTimer = new CountDownTimer(lTime, iMilliseconds) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        lPauseTimeRemaining = millisUntilFinished;
                        // The remaining whole seconds, truncated; 29400 ms left gives 29. The
                        // comparison with iLastSecond keeps sounds and counters to one run per
                        // second even when ticks drift.
                        int iSeg = (int) (millisUntilFinished / 1000);
                        if (iLastSecond != iSeg) {  // Change second
                            doSoundsAndAnimations(context, iSeg);
                            iLastSecond = iSeg;
                        }
                    }

                    @Override
                    public void onFinish() {
                        timerIniciado = false;
                        bIsInRest = false;

                        if (bTTSEnabled) {
                            tts.speak(context.getResources().getString(R.string.sDoExercise), TextToSpeech.QUEUE_FLUSH, null);
                        }

                        gifView.setPaused(false);   //To play the animation
                        showMessage(context, context.getResources().getString(R.string.sDoExercise));
                        lPauseTimeRemaining = 0; //reset
                        btnWatch.setBackgroundResource(R.drawable.btn_accent);

                        //Start timer for the exercise time
                        if (lTimeForExerciseRest > 0) {
                            startTimers(context, lTimeForExerciseRest);
                        }

                    }
                }.start();
            } else {
                soundUtil.verifySoundPool(context);
                mCountDownTimer = new CountDownTimer(lTime, iMilliseconds) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        lPauseTimeRemaining = millisUntilFinished;
                        int iSeg = (int) (millisUntilFinished / 1000);
                        if (iLastSecond != iSeg) {  // Change second
                            doSoundsAndAnimations(context, iSeg);
                            iLastSecond = iSeg;
                        }
                    }

                    @Override
                    public void onFinish() {
                        timerIniciado = false;
                        lPauseTimeRemaining = 0; //reset
                        btnWatch.setBackgroundResource(R.drawable.btn_accent);

                        // While another exercise remains, it is loaded first so the rest prompt
                        // can name it, and then the finished timer is cleared so
                        // startTimersWithRest is allowed to start. A rest of 0 makes
                        // CountDownTimer finish at once and go straight to the exercise.
                        if (routine != null && position < routine.getExercises().size() - 1) {
                            position++;
                            loadExerciseFromRoutine(position);
                            cancelTimers(false);
                            startTimersWithRest(getApplicationContext(), routine.getDescanso(), routine.getExercisesRoutine().get(position).getTiempo());
                        } else {
                            // After the last exercise, or with no routine at all, the run ends.
                            finalProcessRoutine();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Starts a rest of lTimeRest ms with the GIF paused, then the exercise countdown of
     * lTimeExercise ms. The prompt uses sCurrentExerciseTTS, so loadExerciseFromRoutine must run
     * first for the prompt to name the upcoming exercise.
     */
    private void startTimersWithRest(final Context context, long lTimeRest, final long lTimeExercise) {
        if (!timerIniciado) {
            bIsInRest = true;
            gifView.setPaused(true);
            lTimeForExerciseRest = lTimeExercise;

            //Text to speech message before the rest
            if (routine.getDescanso() >= 10000 && bTTSEnabled) {

                if (bIsRoutine) {
                    String sMsg = context.getResources().getString(R.string.sPreparation).replace("XXX", sCurrentExerciseTTS);
                    tts.speak(sMsg, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    String sMsg = context.getResources().getString(R.string.sRoutineExercise).replace("XXX", sCurrentExerciseTTS);
                    tts.speak(sMsg, TextToSpeech.QUEUE_FLUSH, null);
                }

            } else if (!bIsRoutine && bTTSEnabled) {
                String sMsg = context.getResources().getString(R.string.sRoutineExercise).replace("XXX", sCurrentExerciseTTS);
                tts.speak(sMsg, TextToSpeech.QUEUE_FLUSH, null);
            }

            // Set just before the timer is built, after the guard, so any second call made before
            // this point is ignored.
            timerIniciado = true;

            showMessage(context, context.getResources().getString(R.string.sRest));
            soundUtil.verifySoundPool(context);
            mCountDownTimer = new CountDownTimer(lTimeRest, iMilliseconds) {

                @Override
                public void onTick(long millisUntilFinished) {
                    lPauseTimeRemaining = millisUntilFinished;
                    int iSeg = (int) (millisUntilFinished / 1000);
                    if (iLastSecond != iSeg) {  // Change second
                        doSoundsAndAnimations(context, iSeg);
                        iLastSecond = iSeg;
                    }
                }

                @Override
                public void onFinish() {
                    timerIniciado = false;
                    bIsInRest = false;

                    if (bTTSEnabled) {
                        tts.speak(context.getResources().getString(R.string.sDoExercise), TextToSpeech.QUEUE_FLUSH, null);
                    }

                    gifView.setPaused(false);   //To play the animation
                    showMessage(context, context.getResources().getString(R.string.sDoExercise));
                    lPauseTimeRemaining = 0; //reset
                    btnWatch.setBackgroundResource(R.drawable.btn_accent);

                    //Start timer for the exercise time
                    if (lTimeExercise > 0) {
                        startTimers(context, lTimeExercise);
                    }
                }
            }.start();
        }
    }

    /**
     * Runs once per whole second on all three timers. Routines get spoken numbers and reminders,
     * and non-routine lists get the change-side prompt. Every call then ticks and writes the
     * seconds onto the button with the pause icon.
     */
    private void doSoundsAndAnimations(Context context, int iSeg) {
        //TTS - it will only happens for routines
        if (bTTSEnabled && bIsRoutine) {
            // The last five seconds are counted aloud, 5 through 1. QUEUE_FLUSH cuts off any
            // phrase still being spoken.
            if (iSeg <= 5 && iSeg > 0) {    //Countdown TTS
                tts.speak(Integer.toString(iSeg), TextToSpeech.QUEUE_FLUSH, null);
            }
            // At 40 and 20 seconds left, the remaining time is spoken; 0 is excluded.
            if ((iSeg % 20 == 0) && iSeg > 0) {    //Info TTS every 20 sec
                String sMsg = context.getResources().getString(R.string.sSecondsLeft).replace("XXX", Integer.toString(iSeg));
                tts.speak(sMsg, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
        //This is for change sides in a single exercise
        else if (!bIsRoutine && bChangeSide) {
            if (!bIsInRest) {
                if (iSeg <= iTimeChange && iSeg > 0) {
                    bChangeSide = false;
                    if (bTTSEnabled) {
                        tts.speak(context.getResources().getString(R.string.sChangeSide), TextToSpeech.QUEUE_FLUSH, null);
                    }
                    showMessage(context, context.getResources().getString(R.string.sChangeSide));
                }
            }
        }

        // Only exercise seconds are counted toward the saved training, once per second change.
        if (!bIsInRest) {
            iSecondsWorked++;
        }
        soundUtil.playTick();
        btnWatch.setText(Integer.toString(iSeg) + context.getResources().getString(R.string.sSeconds));
        btnWatch.setBackgroundResource(R.drawable.btn_pause);
    }

    /**
     * Saves the run and then shows an ending chosen by the kind of list. Routines get a dialog
     * offering stretch, finish or repeat; warm-ups offer workouts or return a result depending on
     * appID; anything else goes home.
     */
    private void finalProcessRoutine() {

        // After a routine or warm-up ending this is false, so further calls do nothing until
        // repeat requests a new interstitial.
        if (bLoadInterstitial) {
            gifView.setPaused(true);   //Set to pause the current gif
            // Saving happens before any dialog, so the seconds are stored whichever button is
            // chosen afterwards.
            saveTraining();

            if (bIsRoutine) {
                showInterstitial();
                interstitialFinish = true;
                bLoadInterstitial = false;

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getResources().getString(R.string.completeWorkout))
                        .setMessage(getResources().getString(R.string.selectOption))
                        .setPositiveButton(getResources().getString(R.string.title_stretch), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //From routines, change to stretch
                                bIsRoutine = false;
                                // Opens the list screen with TYPE 3, the same type used for
                                // stretch, and closes this run.
                                Intent i = new Intent(BaseExerciseDetail.this, _activityFragmentClass);
                                i.putExtra("TITLE", getString(R.string.title_stretch));
                                i.putExtra("TYPE", 3);
                                startActivity(i);
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(finish), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNeutralButton(getString(R.string.repeat), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Repeat restarts from exercise 0 in this activity. saveTraining
                                // has already reset iSecondsWorked, so the new run is counted from
                                // zero, and a new interstitial is requested so the next ending
                                // works.
                                loadAdInterstitial(BaseExerciseDetail.this);
                                bLoadInterstitial = true;
                                interstitialFinish = false;
                                position = 0;
                                loadExerciseFromRoutine(position);
                                if (routine.getDescanso() > 0) {
                                    startTimersWithRest(BaseExerciseDetail.this, routine.getDescanso(), routine.getExercisesRoutine().get(position).getTiempo());
                                } else {
                                    gifView.setPaused(false);   //To play the animation
                                    startTimers(BaseExerciseDetail.this, routine.getExercisesRoutine().get(position).getTiempo());
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();

            } else if (bIsWarmUp) {
                showInterstitial();
                interstitialFinish = true;
                bLoadInterstitial = false;

                if (appID == 1) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getResources().getString(R.string.title_workouts))
                            .setMessage(getResources().getString(R.string.sRoutinesConfirmation))
                            .setPositiveButton(getResources().getString(R.string.title_workouts), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //From warmup change to workouts
                                    bIsRoutine = false;

                                    Intent i = new Intent(BaseExerciseDetail.this, _activityFragmentClass);
                                    i.putExtra("TITLE", getString(R.string.title_workouts));
                                    i.putExtra("TYPE", 2);
                                    startActivity(i);
                                    finish();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();

                } else if (appID == 2) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

            } else {
                // Stretch lists, single-item lists and untitled runs return home. CLEAR_TOP
                // removes activities above the home screen if one is already in the stack.
                Intent intent = new Intent(getApplicationContext(), _homeClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Records the run in the local store, unsynced: routine uuid, date, the exercise seconds and
     * the calories for the stored weight. It is sent at once when the user is signed in and online.
     */
    private void saveTraining() {
        // Nothing is stored without a routine, or when no exercise second was counted, for example
        // when finishing during the first rest.
        if (routine == null || iSecondsWorked == 0) {
            return;
        }
        final Training training = new Training();
        training.setUuid(UUID.randomUUID().toString());
        training.setUuidRutina(routine.getUuid());
        // A 24-hour minute-precision timestamp in Locale.US, so the digits do not depend on the
        // device locale.
        training.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        training.setTime(iSecondsWorked);
        PreferenceExerciseManager pem = new PreferenceExerciseManager(this);
        // Calories are MET × weight × hours. For 70 kg and 600 seconds: 6 × 70 × 600 / 3600 = 70
        // kcal.
        training.setCalories(Math.round(MET * pem.getWeight() * iSecondsWorked / 3600f));
        training.setSync(0);
        DataBaseManagerLocal.getDataBaseLocal().addTraining(training);
        // The counter is reset after saving so that a repeated run does not add these seconds
        // again.
        iSecondsWorked = 0;
        if (pem.isAuthenticated()) {
            // The local row keeps sync 0 either way. The remote save is attempted only in the
            // callback, when the check reports isOk.
            InternetAsyncTask.newInstance(this, new InternetAsyncTask.AsyncResult() {
                @Override
                public void onResult(boolean isOk) {
                    if (isOk) {
                        FirebaseManager.saveTraining(training);
                    }
                }
            }).execute();
        }
    }

    /**
     * At the first exercise this does nothing. Otherwise it steps back and restarts with a rest,
     * or straight into the exercise when the routine has no rest.
     */
    public void goPrevious(View view) {
        if (routine != null) {
            if (position > 0) {
                position--;
                loadExerciseFromRoutine(position);
                gifView.setPaused(true);   //To stop the animation
                // Cancelling clears timerIniciado; without that, the start calls below would be
                // ignored.
                cancelTimers(false);
                if (routine.getDescanso() > 0) {
                    startTimersWithRest(getApplicationContext(), routine.getDescanso(), routine.getExercisesRoutine().get(position).getTiempo());
                } else {
                    gifView.setPaused(false);   //To play the animation
                    startTimers(getApplicationContext(), routine.getExercisesRoutine().get(position).getTiempo());
                }
            }
        }
    }

    /**
     * Skips to the next exercise while one remains. On the last exercise it stops everything and
     * ends the run, which for a routine shows the end dialog.
     */
    public void goNext(View view) {
        if (routine != null && position < routine.getExercises().size() - 1) {
            position++;
            loadExerciseFromRoutine(position);
            cancelTimers(false);    //To finish the timer
            gifView.setPaused(true);   //To stop the animation
            if (routine.getDescanso() > 0) {
                startTimersWithRest(getApplicationContext(), routine.getDescanso(), routine.getExercisesRoutine().get(position).getTiempo());
            } else {
                gifView.setPaused(false);   //To play the animation
                startTimers(getApplicationContext(), routine.getExercisesRoutine().get(position).getTiempo());
            }
        } else {
            gifView.setPaused(true);   //To stop the animation
            cancelTimers(false);    //To finish the timer
            finalProcessRoutine();
        }
    }

    ////////////////////////////////////////////////
    /////Various methods

    private void showMessage(Context context, String msg) {
        // The message is shown at the bottom with a fade-out that begins after a 3000 ms offset.
        txtMessageBottom.setText(msg);
        txtMessageBottom.setVisibility(View.VISIBLE);

        Animation animationFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        animationFadeOut.setStartOffset(3000);
        txtMessageBottom.startAnimation(animationFadeOut);
        txtMessageBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows exercise pos and sets the prompt title and the change-side data. The texts come from
     * getExercises(), while the duration comes from getExercisesRoutine() at the same index.
     */
    private void loadExerciseFromRoutine(int pos) {

        txtSubTitle.setText(routine.getExercises().get(pos).getTitulo());
        sCurrentExerciseTTS = routine.getExercises().get(pos).getTitulo();
        txtDesc.setText(routine.getExercises().get(pos).getTexto());

        bChangeSide = routine.getExercises().get(pos).getChangeSide();
        // Half of the duration, in seconds: a duration of 30000 ms gives 15.
        iTimeChange = (int) Math.floor((routine.getExercisesRoutine().get(pos).getTiempo() / 2000));

        Log.v("FAIL", "g" + routine.getExercises().get(pos).getImagen());
        // Drawables are named "g" plus the exercise's image value, so an image value of 12 looks
        // up g12. The raw stream is then decoded into a Movie for the GIF view.
        int resourceId = getResources().getIdentifier("g" + routine.getExercises().get(pos).getImagen(), "drawable",
                getPackageName());

        try (InputStream gif = getResources().openRawResource(resourceId)) {
            gifView.setMovie(Movie.decodeStream(gif));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    ///For single exercise
    private void loadExercise() {

        // Only the prompt title, the change-side flag and the GIF are set here; the title and text
        // views were already filled by onCreate.
        sCurrentExerciseTTS = exercise.getTitulo();

        bChangeSide = exercise.getChangeSide();

        // Uses the same "g" plus image naming as loadExerciseFromRoutine, and the stream is closed
        // after decoding.
        int resourceId = getResources().getIdentifier("g" + exercise.getImagen(), "drawable", getPackageName());
        try (InputStream gif = getResources().openRawResource(resourceId)) {
            gifView.setMovie(Movie.decodeStream(gif));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
