package com.applovin.mediation;

/** Stand-in for the AppLovin MAX SDK, which is not rebuilt here: the ad view formats. */
public enum MaxAdFormat {
    BANNER, MREC
}
