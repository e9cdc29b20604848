/*
 * Android entry point that starts the libGDX game and acts as its AdController, loading and
 * showing interstitial ads. onCreate builds the game with this launcher as its ad interface, then
 * starts the ads SDK and requests the first ad. At most one loaded ad is kept in interstitialAd: a
 * successful load fills it, and a failed load or a displayed ad clears it. Loads are skipped while
 * no network is connected.
 */
package com.pritavio.game;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.pritavio.game.ads.AdController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AndroidLauncher extends AndroidApplication implements AdController {
	private static final String INTERSTITIAL_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private InterstitialAd interstitialAd;

	/**
	 * Holds the activity so the anonymous Runnable in showInterstitial can pass it to show().
	 */
	private final Activity activityContext = this;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init the game itself
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The launcher itself goes to the game as its AdController, so game code reaches the ad
		// methods below.
		Canasta game = new Canasta(this);
		initialize(game, config);

        // Init the ads
		MobileAds.initialize(this);
		// The first ad request runs only if the network is connected at startup.
		initAds();
	}

	private void initAds() {
		loadInterstitial();
	}

    @Override
    public boolean isNetworkConnected() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no connectivity service, the device is reported as offline.
        if(cm == null) {
            return false;
        }
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

	@Override
	public void loadInterstitial(){
        if(isNetworkConnected()){
            // The load is asynchronous: interstitialAd keeps its old value until one of the
            // callbacks below runs.
            InterstitialAd.load(this, INTERSTITIAL_AD_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            // A shown ad is spent. A new ad is requested as soon as one is
                            // displayed, so a fresh ad can be ready for the next call.
                            interstitialAd = null;
                            loadInterstitial();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError){
                    // A failed load leaves no ad, so showInterstitial falls into its else branch.
                    interstitialAd = null;
                }
            });
        }
	}

	@Override
	public void showInterstitial() {
        // The check and the show are posted to the Android UI thread instead of running on the
        // caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(interstitialAd != null) {
                    interstitialAd.show(activityContext);
                }else {
					// If ad not ready load it, then show it
					loadInterstitial();
					if(interstitialAd != null) {
						interstitialAd.show(activityContext);
						loadInterstitial();
					}else {
						Toast.makeText(AndroidLauncher.this, "Failed to show the ad", Toast.LENGTH_SHORT).show();
					}
				}
            }
        });
	}
}
