package com.applovin.mediation;

/** Stand-in for the AppLovin MAX SDK, which is not rebuilt here: a loaded ad. None is ever loaded. */
public interface MaxAd {
}
