package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which is not rebuilt here: an ad's error. */
public class AdError {
}
