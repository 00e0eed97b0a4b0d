package com.applovin.sdk;

/** Stand-in for the AppLovin SDK, which is not rebuilt here: the configuration handed on after start. */
public class AppLovinSdkConfiguration {
}
