/*
 * Runs the launch screen. It sets up app-wide ad data, resets and rechecks the premium flags, and
 * creates the bundled database in a background task. When the user is signed in and online, it
 * also pushes local changes to Firebase, then moves on to the intro or home screen. Leaving needs
 * both the finished database task and a two-second minimum on screen, and whichever of the timer
 * and the task ends last opens the next screen. Both sides check and set their flags under a lock
 * on the activity, so neither misses the other. A second timer at ten seconds also opens the next
 * screen if the database is ready by then.
 */
package com.peltarel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.UtilsExercise;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.model.CalendarPreference;
import com.fentaza.exercises.models.Rutina;
import com.fentaza.exercises.models.Training;
import com.fentaza.exercises.models.WeightItem;
import com.fentaza.leositesbase_lib.activity.BaseFentazaSplash;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.Utils;

public class Splash extends BaseFentazaSplash {
	private static final String TAG = "BaseFentazaSplash";
	private static final int FB_SIGN_IN = 64206;
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Created once in onCreate; both timers and onPostExecute read its isCreated flag to decide
	 * whether the next screen may open.
	 */
	private CreateDatabaseAsync _task=null;
	/**
	 * Set by the two-second timer when the database was not ready yet, which tells onPostExecute
	 * that it must open the next screen itself; read and written under the lock on Splash.this.
	 */
	private boolean _timeElapsed=false;
	private TimerTask _timerTask =null;
	private TimerTask _timerTimeOutTask=null;
	Timer _timer;
	Timer _timerTimeOut;
	PreferenceExerciseManager pem;
	private int _iVersionApp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Identificador de la app para la lista de ads
		Resources resources = getResources();
		int id = resources.getIdentifier("appID", "integer",
				getPackageName());
		int appId = resources.getInteger(id);
		// The ad and Facebook data live on the application object and are set only while it has no
		// Facebook app id, so this runs once per process rather than on every splash.
		if (((FentazaBaseApp) getApplication()).getFbAppId() == null) {
			((FentazaBaseApp) getApplication())
					.setAllInitData(
							getResources().getString(
									R.string.admobBannerNative), getResources()
									.getString(R.string.adMobAppId),
							UtilsExercise.adsOfflineArray(appId),
							UtilsExercise.adsUrlOfflineArray(appId),
							getResources().getString(R.string.fbAppId));
		}
		pem = new PreferenceExerciseManager(getApplicationContext());
		pem.setPremium(false);
		pem.setPremiumFirebase(false);
		CalendarPreference cp =new CalendarPreference(this);
		cp.checkItemToSync(this);

		if (pem.isAuthenticated()) { //si esta logeado hay que ver si tiene premium
			if (pem.getPremium() && !pem.getPremiumFirebase()) { //Si marcamos en el proceso de Login premium
				pem.verifyPremiumInServerAsync(this);//metemos al usuario como usuario premium en nuestro server
			}

			TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
			source.getTask();
			FirebaseManager.verifyPremium(false, source);
		}

		_iVersionApp=92;
		setText(getResources().getString(R.string.visitanosSplash));
		setImgSplash(getResources().getDrawable(R.drawable.splash_screen));
		setBackgroundSplash(getResources().getColor(R.color.backgroundSplash));

		pem.reviewNoAdsYear();

		// Keeps a single database task per activity instance.
		if (this._task == null)
		{
			this._task= new CreateDatabaseAsync();
			this._task.execute();
		}

        // The upload only runs for a signed-in user when Utils reports a network.
        if (pem.isAuthenticated() && new Utils(Splash.this).bNetwork) {
			refreshServerFirebase();
		}

		startTimerMainScreen();

		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		PreferenceExerciseManager pem = new PreferenceExerciseManager(this.getApplication());
		// Crashlytics gets the Firebase user id plus the email and name kept in default shared
		// preferences, with empty strings when those keys are absent; users without a Firebase id
		// set nothing.
		if (pem.getFirebaseUID() != null) {
			Crashlytics.setUserIdentifier(pem.getFirebaseUID());
			Crashlytics.setUserEmail(defaultSharedPreferences.getString(
					"email", ""));
			Crashlytics.setUserName(defaultSharedPreferences.getString(
					"name", ""));
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Schedules both exit checks. After 2000 ms the first opens the next screen if the database is
	 * ready, otherwise it records that the time has passed so onPostExecute does it. After 10000
	 * ms the second opens the next screen only if the database is ready and the activity is not
	 * already finishing.
	 */
	private void startTimerMainScreen() {
		this._timer = new Timer();
		this._timerTask = new TimerTask() {
			@Override
			public void run() {
				// The isFinishing check keeps a late timer from opening another screen after the
				// splash has already closed. The lock pairs this check with onPostExecute's.
				synchronized (Splash.this) {
					if (_task != null && !isFinishing() && _task.isCreated())
					{
						openMainScreen();
					}
					else
					{
						_timeElapsed=true;
					}
				}
			}
		};
		this._timer.schedule(this._timerTask, 2000);

		/*
		 * timeout del splash
		 */

		this._timerTimeOut = new Timer();
		this._timerTimeOutTask = new TimerTask() {
			@Override
			public void run() {
				if (_task != null && !isFinishing() && _task.isCreated())
				{
					openMainScreen();
				}
			}
		};
		this._timerTimeOut.schedule(this._timerTimeOutTask, 10000);
	}

	/**
	 * Saves every unsynced routine, training and weight, then the profile, and after that deletes
	 * from the server each routine, training and weight marked pending delete, by its uuid.
	 */
	public void refreshServerFirebase() {
		List<Rutina> listMyRutinasUnSync = DataBaseManagerLocal
				.getDataBaseLocal().getMyRoutinesUnSync();
		List<Training> listTrainingsUnSync = DataBaseManagerLocal
				.getDataBaseLocal().getTrainingByUnsync();
		List<WeightItem> listWeightsUnSync = DataBaseManagerLocal
				.getDataBaseLocal().getWeightUnSync();

		for (Rutina ruti : listMyRutinasUnSync) {
			FirebaseManager.saveRutinas(ruti);
		}

		for (Training traini : listTrainingsUnSync) {
			FirebaseManager.saveTraining(traini);
		}
		for (WeightItem weightI : listWeightsUnSync) {
			// Weights with a null or empty date are skipped and not uploaded here.
			if (weightI.getDate()  != null && !weightI.getDate().isEmpty()) {
				FirebaseManager.saveWeight(weightI);
			}

		}
		FirebaseManager.saveProfileCaseros();

		List<Rutina> listMyRutinasPendingDelete = DataBaseManagerLocal
				.getDataBaseLocal().getMyRoutinesPendingDelete();
		List<Training> listTrainingsPendingDelete = DataBaseManagerLocal
				.getDataBaseLocal().getTrainingPendingDelete();
		List<WeightItem> listWeightsPendingDelete = DataBaseManagerLocal
				.getDataBaseLocal().getWeightPendingDelete();


		for (Rutina ruti : listMyRutinasPendingDelete) {
			FirebaseManager.deleteOnlyRoutine(ruti.getUuid());
		}

		for (Training traini : listTrainingsPendingDelete) {
			FirebaseManager.deleteTraining(traini.getUuid());
		}

		for (WeightItem weightI : listWeightsPendingDelete) {
			FirebaseManager.deleteWeight(weightI.getUuid());
		}
	}
	
	/**
	 * abre la primera pantalla del activity
	 */
	private void openMainScreen()
	{
		// Signed-in users go straight to Home, while the others see the intro only when the
		// preference asks for it. Every branch calls finish, which makes isFinishing true and
		// stops the other timer from opening a second screen.
		if (pem.isAuthenticated()) {
			startActivity(new Intent().setClass(this, Home.class));
			finish();
		} else {
			if (pem.showDemoIntro()) {
				startActivity(new Intent().setClass(this, IntroActivity.class));
				finish();
			} else {
				startActivity(new Intent().setClass(this, Home.class));
				finish();
			}
		}
	}
	
	/**
	 * Creates the bundled database off the main thread. isCreated turns true only in
	 * onPostExecute, on the main thread, so readiness is reported after the work has fully ended.
	 */
	public class CreateDatabaseAsync extends AsyncTask<String, Void, Boolean> {
		private Boolean bCreatedDatabase=false;
		@Override
		protected void onPostExecute(Boolean success)
		{
			synchronized (Splash.this) {
				if (_timeElapsed && !isFinishing() && getApplicationContext()!=null) //Cuando acaba la creacion y ya han pasado dos segundo entramos.
				{
					openMainScreen();
				}
				// Set inside the lock, so a timer that fires right after this block sees the
				// database as ready and opens the screen itself.
				bCreatedDatabase = true;
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean bSuccess=true;
			DatabaseHelperExcel myDbHelper = new DatabaseHelperExcel(Splash.this, Utils.getVersionCode(Splash.this));
			try {
				myDbHelper.createDataBase();
				 
			} catch (Exception ioe) {
				// Any failure is rethrown as an Error, so onPostExecute does not run for it and
				// isCreated stays false.
				throw new Error("Error creando las rutas");
		 	}
			
			return bSuccess;
		}


		Boolean isCreated()
		{
			return this.bCreatedDatabase;
		}
	}
	
	

	/**
	 * Transformo los decimales (grs) a peso equivalente
	 * @param fKg
	 * @return Un array en el que su primer posicion contendra los kg y su segunda poscion los grs
	 */
	public Integer[] getWeightKg(float fKg){
		Integer [] aValue=new Integer[2];
		int iRound=1000;
		Double dWeightSplit=null;
		Double dWeightDecimal=null;
		int iWeightEntero;
		int iWeightDecimal;
		// The input is treated as thousandths: the whole part comes from dividing by 1000, and the
		// remainder is rounded to the nearest hundred and kept as a single digit. For example,
		// 72340 gives 72 and 340, then 3.4 rounds to 3, giving [72, 3].
		dWeightSplit=Double.valueOf(fKg)/1000;
		iWeightEntero=dWeightSplit.intValue();
		dWeightDecimal=Double.valueOf(fKg%iRound);
		dWeightDecimal=dWeightDecimal/100;
		iWeightDecimal=(int)Math.round(dWeightDecimal);	    //Redondeo a los 100 mas cercanos
		// For example, 72960 gives a remainder of 960, and 9.6 rounds to 10, which carries one
		// into the whole part and gives [73, 0].
		if (iWeightDecimal==10) { //Si el redondeo llega a los 1000
			iWeightEntero=iWeightEntero+1;//Incremento el entero
			iWeightDecimal=0;//Y el decimal a 0
		}
		aValue[0]=iWeightEntero;
		aValue[1]=iWeightDecimal;
		return aValue;
	}
}
