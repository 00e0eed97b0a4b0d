package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which is not rebuilt here: a full-screen ad's events. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
