/*
 * Platform calls the game uses for network checks and interstitial ads.
 */
package com.pritavio.game.ads;

public interface AdController {
    boolean isNetworkConnected();
    void loadInterstitial();
    void showInterstitial();
}
