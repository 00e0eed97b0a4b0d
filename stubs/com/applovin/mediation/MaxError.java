package com.applovin.mediation;

/** Stand-in for the AppLovin MAX SDK, which is not rebuilt here: why an ad did not load. */
public interface MaxError {
}
