// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what AndroidLauncher calls.
package com.google.android.gms.ads;

public class LoadAdError {
}
