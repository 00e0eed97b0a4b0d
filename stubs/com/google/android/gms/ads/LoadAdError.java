package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which is not rebuilt here: why an ad did not load. */
public class LoadAdError extends AdError {
}
