/*
 * Manages one interstitial ad that all instances share through static fields, and a full-screen
 * promo screen used as a fallback when no network ad is ready. loadAdInterstitial records whether
 * ads are enabled, resets the shown flag and requests an ad. The show methods then check those
 * flags and the loaded state, so an ad is shown at most once per load. The finish-app variants
 * either show the ad, finish the activity, or launch the fallback screen, whose return
 * onActivityResult handles by calling the offline listener or finishing. loadAdInterstitial must
 * run first, because every show path reads the flags it sets.
 */
package base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.fentaza.leositesbase_lib.activity.BaseInterstitialAd;

import java.util.Random;

public class BaseActivityInterstitialAdMob extends BaseActivityAdMob{
	
	/**
	 * Static, so a single ad object is shared by every activity built on this class for the life
	 * of the process.
	 */
	private static InterstitialAd _interstitial;
	/**
	 * Snapshot of the publicity setting taken at load time. Every show method checks it first, so
	 * it stays false until loadAdInterstitial has run.
	 */
	private static boolean _bShowPublicity;
	/**
	 * Set when an ad is shown and reset by each load. The instance show methods check it so a
	 * loaded ad appears only once; the static showInterstitial() does not check it.
	 */
	private static boolean _bPublicityShowed;
	/**
	 * Read only when the shared ad object is first created.
	 */
	private String _adUnitId="";
	/**
	 * Saved by loadAlternativeAd so that onActivityResult can report the fallback screen closing;
	 * when it is null, the activity just finishes.
	 */
	private LoadInterstitialOfflineListener listener;
	/**
	 * Request code that lets onActivityResult tell the fallback screen's result apart from other
	 * results.
	 */
	private int AD_INTERSTITIAL=999;

	public void SetAdUnitId(String adUnitId)
	{
		_adUnitId=adUnitId;		
	}
	
	public InterstitialAd getInterstitial() {
		return _interstitial;
	}
	
	//Load Interstitial
	public void loadAdInterstitial(Context context) {
		// The decision is stored for the show methods; the check below asks again rather than
		// reading the stored value.
		_bShowPublicity=_pub.ShowPublicity();
		_bPublicityShowed=false;
		if (_pub.ShowPublicity()) {			
			
			 
			//Cria o objeto 
			if (_interstitial==null)
			{
				// Created only once, on the application context so that it keeps no activity. A
				// later SetAdUnitId has no effect until the shared object is cleared.
				_interstitial = new InterstitialAd(getApplicationContext());
				_interstitial.setAdUnitId(_adUnitId);								
			}						
			 
			//Faz a solicitação de uma nova publicidade
			try{
				// The max_ad_content_rating extra, passed through the AdMob adapter, limits
				// requested ads to the "T" content rating.
				Bundle extras = new Bundle();
		        extras.putString("max_ad_content_rating", "T");
				AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
				// Loading is asynchronous, so isLoaded turns true only later. An exception from
				// building or loading the request is caught, and the ad simply stays unloaded.
				_interstitial.loadAd(adRequest);	
			}catch(Exception e)
			{}					
			
		}
	}
 
	/**
	 * Completes the task with true when the ad is closed. It completes with false in each case
	 * where nothing is shown: ads disabled, no ad object, ad not loaded yet, or ad already shown
	 * since the last load.
	 */
	public void showInterstitial(final TaskCompletionSource<Boolean>  interstitialCompletition)
	{
		if (_bShowPublicity){
			if (_interstitial!=null){
				//verifica se a publicidade foi carregada
				if (_interstitial.isLoaded()) {
					if (!_bPublicityShowed)
					{
						// Replaces any listener set earlier on the shared ad. trySetResult leaves
						// the task unchanged if it has already completed.
						_interstitial.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								interstitialCompletition.trySetResult(true);																
							}
							
							@Override
							public void onAdFailedToLoad(int errorCode) {
								super.onAdFailedToLoad(errorCode);
								interstitialCompletition.trySetResult(false);
							}
						});
						// Marked before showing, so a repeat call while the ad is open completes
						// with false instead of showing it again.
						_bPublicityShowed=true;
						_interstitial.show();   								
					}
					else
					{
						interstitialCompletition.setResult(false);
					}					
				}
				else
				{
					interstitialCompletition.setResult(false);					
				}
			}
			else
			{
				interstitialCompletition.setResult(false);			
			}
		}
		else
		{
			interstitialCompletition.setResult(false);				
		}			
	}
	
	
	//Execute the Interstitial
	public static void showInterstitial() {
		if (_bShowPublicity){
			if (_interstitial!=null){
				//verifica se a publicidade foi carregada
				if (_interstitial.isLoaded()) {
					_interstitial.show();
				}
			}
		}
	}
	
	//Execute the Interstitial and Finish APP
	public void showInterstitialAndFinishApp(final LoadInterstitialOfflineListener listener) {
		if (_bShowPublicity){
			if (_interstitial!=null){
				//verifica se a publicidade foi carregada
				if (_interstitial.isLoaded()) {
					if (!_bPublicityShowed)
					{
						_interstitial.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								finish();
								// Clearing the shared ad makes the next load create a new one.
								_interstitial=null;
							}										
						});
						_bPublicityShowed=true;
						_interstitial.show();
					}
					else
					{
						// The ad was already shown since the last load, so the activity exits
						// directly.
						finish();
					}					
				}
				else
				{
					// No ad is ready, so the fallback screen opens; the activity finishes, or the
					// listener runs, when that screen returns.
					loadAlternativeAd(listener);
				}
			}
			else
			{
				loadAlternativeAd(listener);
			}
		}
		else //Publicidade desactivada
		{
			finish();
		}					
	}
	
	//Execute the Interstitial and Finish APP
	public void showInterstitialAndFinishApp(final AdListener listener, final LoadInterstitialOfflineListener offlineListener) {
		if (_bShowPublicity){
			if (_interstitial!=null){
				//verifica se a publicidade foi carregada
				if (_interstitial.isLoaded()) {
					if (!_bPublicityShowed)
					{
						_interstitial.setAdListener(listener);
						_bPublicityShowed=true;
						_interstitial.show();
					}
					else
					{
						finish();
					}					
				}
				else
				{
					loadAlternativeAd(offlineListener);
				}
			}
			else
			{
				loadAlternativeAd(offlineListener);
			}
		}
		else //Publicidade desactivada
		{
			finish();
		}					
	}
	
	public boolean isInterstitialLoaded()
	{
		// Stays false when no ad object has been created yet.
		boolean bLoaded=false;
		if (_interstitial!=null)
		{
			bLoaded = _interstitial.isLoaded();
		}
		return bLoaded;
	}
	
	/**
	 * Stores the listener for onActivityResult, then fills the fallback screen's extras.
	 */
	private void loadAlternativeAd(LoadInterstitialOfflineListener listener) {
		this.listener = listener;
		Intent intent = new Intent(this, BaseInterstitialAd.class);
		Random random = new Random();
		// nextInt(5) returns 0 to 4, and adding 1 gives 1 to 5, so every case below can be chosen;
		// for example, 3 selects the third set of extras.
		int aux = random.nextInt(5) + 1;
        switch (aux){
            case 1:
                intent.putExtra("COLOR", "#7A8A91");
                intent.putExtra("TITLE_AD", "Velocímetro GPS");
                intent.putExtra("MESSAGE_AD", "Ideal para medir velocidad, calcular distancias, tiempos de recorrido, altitud, calorias quemadas, mapas de rutas y mucho más. Puede usarse con vehículos, bicicleta o a pie.");
                // getIdentifier looks the drawable up by name and returns 0 if no such resource
                // exists. Each case also supplies a store URI and a web URL.
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_velocimetro", "drawable", getPackageName()));
                intent.putExtra("URL_1", "market://details?id=com.movilixa.speedometer");
                intent.putExtra("URL_2", "https://play.google.com/store/apps/details?id=com.movilixa.speedometer");
                break;
            case 2:
                intent.putExtra("COLOR", "#D27B34");
                intent.putExtra("TITLE_AD", "Taximetro GPS");
                intent.putExtra("MESSAGE_AD", "Calcula la tarifa de taxi en tu ciudad para que te cobren lo que es justo. Permite configurar los parametros de la ciudad y compartir el viaje con amigos.");
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_taximetro", "drawable", getPackageName()));
                intent.putExtra("URL_1", "market://details?id=com.fentaza.taximetrogps");
                intent.putExtra("URL_2", "https://play.google.com/store/apps/details?id=com.fentaza.taximetrogps");
                break;
            case 3:
                intent.putExtra("COLOR", "#E0B338");
                intent.putExtra("TITLE_AD", "Dólar Colombia");
                intent.putExtra("MESSAGE_AD", "Encuentra la información actualizada del valor del dolar y la tasa representativa del mercado en Colombia.");
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_dolar", "drawable", getPackageName()));
                intent.putExtra("URL_1", "market://details?id=com.fentaza.dolarhoy");
                intent.putExtra("URL_2", "https://play.google.com/store/apps/details?id=com.fentaza.dolarhoy");
                break;
            case 4:
                intent.putExtra("COLOR", "#BF3B70");
                intent.putExtra("TITLE_AD", "Embarazo Semana a Semana");
                intent.putExtra("MESSAGE_AD", "Encuentra los mejores consejos e información semana por semanas para ti y tu bebé durante el embarazo.");
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_embarazo", "drawable", getPackageName()));
                intent.putExtra("URL_1", "market://details?id=com.trucosdemujeres.embarazosemanaasemana");
                intent.putExtra("URL_2", "https://play.google.com/store/apps/details?id=com.trucosdemujeres.embarazosemanaasemana");
                break;
            case 5:
                intent.putExtra("COLOR", "#E8A054");
                intent.putExtra("TITLE_AD", "Ejercicios Caseros");
                intent.putExtra("MESSAGE_AD", "Ejercitate, trabaja todo tu cuerpo y ponte en forma. Ejercicios y rutinas rápidas para realizar en la comodidad de tu casa.");
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_ejercicios", "drawable", getPackageName()));
                intent.putExtra("URL_1", "market://details?id=com.peltarel");
                intent.putExtra("URL_2", "https://play.google.com/store/apps/details?id=com.peltarel");
                break;
        }
        // Started for a result, so closing the screen comes back to onActivityResult with this
        // request code.
        startActivityForResult(intent, AD_INTERSTITIAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AD_INTERSTITIAL){
			// The field is overwritten on every fallback launch, so passing a null listener means
			// the activity finishes here.
			if (listener == null){
				finish();
			}else {
				listener.closeOffline();
			}
		}else {
			// Other request codes go to the superclass unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Called when the fallback screen returns, in place of the default finish.
	 */
	public interface LoadInterstitialOfflineListener{
		void closeOffline();
	}
}
